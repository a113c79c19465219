/*
 * Registers a MutualAuthenticationProperties bean bound to the "service.mutual-authentication.1"
 * prefix, but only when all four keystore and truststore location and password properties are set
 * and no other bean of that type exists. Without those settings, no bean is created.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.autoconfigure;

import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.MutualAuthenticationProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Mutual authentication auto configuration.
 */
@Configuration(proxyBeanMethods = false)
public class MutualAuthenticationAutoConfiguration {

    /**
     * Mutual authentication properties.
     * <p>
     * This will only be created if configured in properties.
     *
     * @return the mutual authentication properties
     */
    @Bean
    @ConfigurationProperties("service.mutual-authentication.1")
    @ConditionalOnProperty({
            "service.mutual-authentication.1.web-api-keystore.location",
            "service.mutual-authentication.1.web-api-keystore.password",
            "service.mutual-authentication.1.remote-service-truststore.location",
            "service.mutual-authentication.1.remote-service-truststore.password"})
    @ConditionalOnMissingBean
    public MutualAuthenticationProperties globalMutualAuthenticationProperties() {
        // The instance starts empty. Spring binds the prefixed properties onto it after this
        // method returns, so calling the method directly gives an unbound object.
        return new MutualAuthenticationProperties();
    }
}
