package com.lanrofen.gateway.webapi.cache;

import com.lanrofen.gateway.hazelcast.discovery.consul.ConsulDiscoveryConfiguration;
import com.lanrofen.gateway.hazelcast.discovery.consul.ConsulDiscoveryStrategy;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.client.config.ClientConnectionStrategyConfig;
import com.hazelcast.client.config.ClientNetworkConfig;
import com.hazelcast.client.config.ClientSecurityConfig;
import com.hazelcast.config.DiscoveryStrategyConfig;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cloud.consul.ConsulProperties;

/**
 * Helpers that each fill in one part of a Hazelcast client configuration from the bound
 * properties.
 */
public abstract class AbstractHazelcastConfigurer {

    /**
     * Sets the instance name of the Hazelcast client for easier identification.
     *
     * @param config
     *            the target Hazelcast client configuration
     * @param applicationInfo
     *            information about the application, containing its version
     * @param applicationName
     *            the name of the application
     */
    protected void identifyClient(final ClientConfig config, final WebApiApplicationInfo applicationInfo,
            final String applicationName) {
        // For example, "web-api" with implementation "rest" and version "1.4" gives
        // "web-api-rest-v1.4".
        config.setInstanceName(applicationName + "-" + applicationInfo.getImplementation() + "-v" + applicationInfo.getVersion());
    }

    /**
     * Configures basic properties of the Hazelcast client.
     *
     * @param config
     *            the target Hazelcast client configuration
     * @param hazelcastProperties
     *            the properties to read configuration from
     * @param consulProperties
     *            if present and enabled, Consul Service Discovery is enabled
     */
    protected void configureProperties(final ClientConfig config, final HazelcastClientProperties hazelcastProperties,
            final Optional<ConsulProperties> consulProperties) {
        // getSeconds drops the fractional part, so 1500 ms becomes "1" and anything under one
        // second becomes "0".
        config.setProperty("hazelcast.client.invocation.timeout.seconds",
                String.valueOf(hazelcastProperties.getInvocationTimeout().getSeconds()));
        config.setProperty("hazelcast.client.statistics.enabled", "true");
        // Must match the condition in configureNetwork so that the discovery property is set
        // exactly when the Consul strategy is added; call both methods with the same Optional.
        if (consulProperties.isPresent() && consulProperties.get().isEnabled()) {
            config.setProperty("hazelcast.discovery.enabled", "true");
        }
    }

    /**
     * Configures network parameters of the Hazelcast client.
     *
     * @param config
     *            the target Hazelcast client configuration
     * @param hazelcastProperties
     *            the properties to read configuration from
     * @param consulProperties
     *            if present and enabled, Consul Service Discovery is enabled
     */
    protected void configureNetwork(final ClientNetworkConfig config, final HazelcastClientProperties hazelcastProperties,
            final Optional<ConsulProperties> consulProperties) {
        // The same int cast rule applies: the timeout must stay below Integer.MAX_VALUE
        // milliseconds, about 24.8 days.
        config.setConnectionTimeout((int) hazelcastProperties.getConnection().getTimeout().toMillis());
        if (consulProperties.isPresent() && consulProperties.get().isEnabled()) {
            final DiscoveryStrategyConfig discoveryStrategyConfig = createConsulDiscoveryStrategyConfig(hazelcastProperties,
                    consulProperties.get());
            config.getDiscoveryConfig().addDiscoveryStrategyConfig(discoveryStrategyConfig);
        }
    }

    /**
     * Creates Consul Discovery Strategy configuration based on Hazelcast Client and
     * Spring configuration.
     *
     * @param hazelcastProperties
     *            Hazelcast client properties
     * @param consulProperties
     *            Spring Consul client properties
     * @return Consul Discovery Strategy configuration
     */
    private DiscoveryStrategyConfig createConsulDiscoveryStrategyConfig(final HazelcastClientProperties hazelcastProperties,
            final ConsulProperties consulProperties) {
        // The strategy is referenced by class name and receives its settings only through
        // string-keyed properties.
        final DiscoveryStrategyConfig config = new DiscoveryStrategyConfig(ConsulDiscoveryStrategy.class.getName());
        config.addProperty(ConsulDiscoveryConfiguration.AGENT_HOST.key(), consulProperties.getHost());
        config.addProperty(ConsulDiscoveryConfiguration.AGENT_PORT.key(), consulProperties.getPort());
        final ConsulProperties.TLSConfig tls = consulProperties.getTls();
        // Without TLS settings no keystore or certificate keys are added. With them, a keystore
        // instance type is required, because its name() is read unconditionally.
        if (tls != null) {
            config.addProperty(ConsulDiscoveryConfiguration.AGENT_TLS_KEYSTORE_INSTANCE_TYPE.key(),
                    tls.getKeyStoreInstanceType().name());
            config.addProperty(ConsulDiscoveryConfiguration.AGENT_TLS_KEYSTORE_PATH.key(), tls.getKeyStorePath());
            config.addProperty(ConsulDiscoveryConfiguration.AGENT_TLS_KEYSTORE_PASSWORD.key(), tls.getKeyStorePassword());
            config.addProperty(ConsulDiscoveryConfiguration.AGENT_TLS_CERTIFICATE_PATH.key(), tls.getCertificatePath());
            config.addProperty(ConsulDiscoveryConfiguration.AGENT_TLS_CERTIFICATE_PASSWORD.key(),
                    tls.getCertificatePassword());
        }
        // The cluster name is also the client cluster name and, with a password, the security
        // username, besides the Consul service name looked up here.
        config.addProperty(ConsulDiscoveryConfiguration.SERVICE_NAME.key(), hazelcastProperties.getCluster().getName());

        // A blank or null token or datacenter is left out rather than passed as an empty value.
        if (StringUtils.isNotBlank(hazelcastProperties.getConsul().getAclToken())) {
            config.addProperty(ConsulDiscoveryConfiguration.ACL_TOKEN.key(), hazelcastProperties.getConsul().getAclToken());
        }
        if (StringUtils.isNotBlank(hazelcastProperties.getConsul().getDatacenter())) {
            config.addProperty(ConsulDiscoveryConfiguration.DATACENTER.key(), hazelcastProperties.getConsul().getDatacenter());
        }
        return config;
    }

    /**
     * Configures the connection strategy of the Hazelcast client.
     *
     * @param config
     *            the target Hazelcast client connection strategy configuration
     * @param hazelcastProperties
     *            the properties to read configuration from
     */
    protected void configureConnectionStrategy(final ClientConnectionStrategyConfig config,
            final HazelcastClientProperties hazelcastProperties) {
        // Async start lets the client be built before any member is reachable, and ASYNC reconnect
        // retries in the background; until it connects, map calls fail with
        // HazelcastClientOfflineException instead of blocking.
        config.setAsyncStart(true).setReconnectMode(ClientConnectionStrategyConfig.ReconnectMode.ASYNC);
        // Backoff doubles from the initial value up to the maximum, and each wait varies by up to
        // 20%; with 100 ms and 2 s the waits are 100, 200, 400, 800, 1600, 2000, 2000 ms. The int
        // casts keep only the low 32 bits, so both durations must stay below Integer.MAX_VALUE
        // milliseconds. The client keeps retrying rather than shutting down after the 20 s default
        // cluster connect timeout.
        config.getConnectionRetryConfig()
                .setInitialBackoffMillis((int) hazelcastProperties.getConnection().getRetryInitialBackoff().toMillis())
                .setMaxBackoffMillis((int) hazelcastProperties.getConnection().getRetryMaximumBackoff().toMillis())
                .setMultiplier(2).setJitter(0.2).setClusterConnectTimeoutMillis(Long.MAX_VALUE);
    }

    /**
     * Configures the security parameters of the Hazelcast client. The identity is sent only when a
     * password is configured, since an open-source member rejects any username/password identity.
     *
     * @param clientSecurityConfig
     *            the target Hazelcast client security configuration
     * @param hazelcastProperties
     *            the properties to read configuration from
     */
    protected void configureSecurity(final ClientSecurityConfig clientSecurityConfig,
            final HazelcastClientProperties hazelcastProperties) {
        if (StringUtils.isNotBlank(hazelcastProperties.getCluster().getPassword())) {
            clientSecurityConfig.setUsernamePasswordIdentityConfig(hazelcastProperties.getCluster().getName(),
                    hazelcastProperties.getCluster().getPassword());
        }
    }

    /**
     * Sets the name of the Hazelcast Cluster to connect to as a client.
     *
     * @param config
     *            the target Hazelcast client configuration
     * @param hazelcastProperties
     *            the properties to read configuration from
     */
    protected void configureClusterName(final ClientConfig config, final HazelcastClientProperties hazelcastProperties) {
        config.setClusterName(hazelcastProperties.getCluster().getName());
    }

}
