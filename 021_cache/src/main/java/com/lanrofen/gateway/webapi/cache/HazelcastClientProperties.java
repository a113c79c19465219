/*
 * Holds the Hazelcast client settings that AbstractHazelcastConfigurer reads when building a
 * client: cluster identity, connection timing, invocation timeout and Consul lookup options.
 * Nested groups are checked through @Valid. The connection and consul groups start as default
 * instances, while cluster has no default.
 */
package com.lanrofen.gateway.webapi.cache;

import java.time.Duration;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.validation.annotation.Validated;

/**
 * Configuration properties for the Hazelcast Data Grid.
 */
@Validated
public class HazelcastClientProperties {

    /**
     * SpEL expression to check if the Hazelcast cache is fully active; only the first cache is checked.
     */
    public static final String CLIENT_ACTIVE_SPEL = "#root.caches[0].nativeCache.context.active == true";

    /**
     * Required and has no default, so binding fails validation without it. The configurer reads
     * its name as the client cluster name, the Consul service name and, when a password is set,
     * the security username.
     */
    @NotNull
    @Valid
    @NestedConfigurationProperty
    private ClusterProperties cluster;

    @Valid
    @NestedConfigurationProperty
    private ConnectionProperties connection = new ConnectionProperties();

    /**
     * The invocation timeout of the Hazelcast client.
     */
    private Duration invocationTimeout = Duration.ofSeconds(3);

    /**
     * Its ACL token and datacenter reach the discovery strategy only when not blank, so leaving
     * them unset is allowed.
     */
    @Valid
    @NestedConfigurationProperty
    private ConsulClientProperties consul = new ConsulClientProperties();

    public void setConsul(final ConsulClientProperties consul) {
        this.consul = consul;
    }

    public ConsulClientProperties getConsul() {
        return consul;
    }

    public ClusterProperties getCluster() {
        return cluster;
    }

    public void setCluster(final ClusterProperties cluster) {
        this.cluster = cluster;
    }

    public ConnectionProperties getConnection() {
        return connection;
    }

    public void setConnection(final ConnectionProperties connection) {
        this.connection = connection;
    }

    public Duration getInvocationTimeout() {
        return invocationTimeout;
    }

    public void setInvocationTimeout(Duration invocationTimeout) {
        this.invocationTimeout = invocationTimeout;
    }

}
