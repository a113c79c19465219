/*
 * Spring configuration that builds the application's Hazelcast client. When that client bean
 * exists, it also builds a Hazelcast transaction manager and a managed transactional task context
 * on top of it. Each bean backs off when the application defines its own.
 * applicationHazelcastInstance takes its settings from the bound client properties, the optional
 * Consul properties and the application info. It then lets the datagrid client configurer add
 * serializers and near caches before the client is started.
 */
package com.lanrofen.gateway.webapi.cache.autoconfigure;

import com.lanrofen.gateway.webapi.cache.AbstractHazelcastConfigurer;
import com.lanrofen.gateway.webapi.cache.HazelcastClientProperties;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.spring.transaction.HazelcastTransactionManager;
import com.hazelcast.spring.transaction.ManagedTransactionalTaskContext;
import com.hazelcast.transaction.TransactionalTaskContext;

import java.util.Optional;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.consul.ConsulProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties
public class HazelcastApplicationCacheAutoConfiguration extends AbstractHazelcastConfigurer {

    @Bean
    @ConfigurationProperties("hazelcast.application.2")
    @ConditionalOnMissingBean(name = "applicationHazelcastProperties")
    public HazelcastClientProperties applicationHazelcastProperties() {
        return new HazelcastClientProperties();
    }

    @Bean
    @ConfigurationProperties("info")
    @ConditionalOnMissingBean()
    public WebApiApplicationInfo applicationInfo() {
        return new WebApiApplicationInfo();
    }

    @Bean
    @ConditionalOnMissingBean(value = {AbstractApplicationDatagridClientConfigurer.class})
    AbstractApplicationDatagridClientConfigurer applicationDatagridClientConfigurer() {
        // This fallback leaves both hooks at their empty defaults. An application registers its
        // own subclass bean to add map root classes or near caches, and this bean is then skipped.
        return new AbstractApplicationDatagridClientConfigurer() {
        };
    }

    @Bean
    @ConditionalOnMissingBean(name = {"applicationHazelcastInstance"})
    public HazelcastInstance applicationHazelcastInstance(HazelcastClientProperties applicationHazelcastProperties,
                                                          Optional<ConsulProperties> consulProperties,
                                                          WebApiApplicationInfo applicationInfo,
                                                          AbstractApplicationDatagridClientConfigurer applicationDatagridClientConfigurer) {
        // Every configure step below writes into this one ClientConfig. It must be complete before
        // newHazelcastClient is called at the end, because the client is created from it.
        ClientConfig config = new ClientConfig();
        identifyClient(config, applicationInfo, "app");
        // Consul properties are optional. When no ConsulProperties bean exists, the Optional is
        // empty and is passed on as such to the inherited steps.
        configureProperties(config, applicationHazelcastProperties, consulProperties);
        configureNetwork(config.getNetworkConfig(), applicationHazelcastProperties, consulProperties);
        configureConnectionStrategy(config.getConnectionStrategyConfig(), applicationHazelcastProperties);
        configureSecurity(config.getSecurityConfig(), applicationHazelcastProperties);
        configureClusterName(config, applicationHazelcastProperties);
        applicationDatagridClientConfigurer.configureRegisteredSerializers(config.getSerializationConfig());
        applicationDatagridClientConfigurer.configureNearCache(config);
        return HazelcastClient.newHazelcastClient(config);
    }

    @Bean
    @ConditionalOnBean(name = {"applicationHazelcastInstance"})
    public HazelcastTransactionManager hazelcastTransactionManager(HazelcastInstance applicationHazelcastInstance) {
        return new HazelcastTransactionManager(applicationHazelcastInstance);
    }

    @Bean
    @ConditionalOnBean(value = HazelcastTransactionManager.class)
    public TransactionalTaskContext hazelcastTransactionalTaskContext(HazelcastTransactionManager transactionManager) {
        return new ManagedTransactionalTaskContext(transactionManager);
    }

}
