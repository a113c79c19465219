/*
 * Supplies the Consul heartbeat settings as this package's subclass. Only when both the discovery
 * ACL token and the heartbeat-enabled properties are set, it also supplies a TtlScheduler built on
 * those settings.
 */
package com.lanrofen.gateway.webapi.webmvc.autoconfigure;

import com.ecwid.consul.v1.ConsulClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.consul.discovery.ConsulDiscoveryProperties;
import org.springframework.cloud.consul.discovery.ReregistrationPredicate;
import org.springframework.cloud.consul.discovery.TtlScheduler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
/**
 * Provides ACL token-aware varieties of spring-cloud-consul's TtlScheduler.
 */
public class SpringCloudConsulAclTokenPatchConfiguration {

    /**
     * Declared with the subclass type so the ttlScheduler bean can take it by that type, along
     * with its package-visible interval computation.
     */
    @Bean
    public AclTokenAwareHeartbeatProperties heartbeatProperties() {
        return new AclTokenAwareHeartbeatProperties();
    }

    /**
     * Provide an ACL token-aware variety of spring-cloud-consul-discovery's TtlScheduler.
     */
    @Bean
    @ConditionalOnProperty(name = {"spring.cloud.consul.discovery.acl-token", "spring.cloud.consul.discovery.heartbeat.enabled"})
    public TtlScheduler ttlScheduler(AclTokenAwareHeartbeatProperties heartbeatProperties, ConsulDiscoveryProperties discoveryProperties,
            ConsulClient consulClient, ReregistrationPredicate reRegistrationPredicate) {
        // The scheduler also receives the discovery settings, the Consul client and the
        // re-registration predicate from the context.
        return new AclTokenAwareTtlScheduler(heartbeatProperties, discoveryProperties, consulClient, reRegistrationPredicate);
    }
}
