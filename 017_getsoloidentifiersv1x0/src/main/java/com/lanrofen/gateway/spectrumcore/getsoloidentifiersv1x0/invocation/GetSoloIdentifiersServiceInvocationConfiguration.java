/*
 * Registers two Spring beans: a RestServiceInvocation filled from configuration properties, and
 * the GetSoloIdentifiersServiceInvocation built on it. Spring injects the first bean into the
 * second along with the context and RestTemplate factories; if several RestServiceInvocation beans
 * exist, the parameter name selects this one.
 */
package com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.invocation;

import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GetSoloIdentifiersServiceInvocationConfiguration {

    /**
     * Binds endpoint settings from properties under this prefix, the same string as
     * GetSoloIdentifiersServiceInvocation.CATEGORY in lower case (Spring Boot takes no capitals
     * there; property names match it in any case).
     */
    @ConfigurationProperties(prefix = "spectrumcore.soloidentifiers.getsoloidentifiersv1x0.post")
    @Bean
    public RestServiceInvocation getSoloIdentifiersInvocationConfiguration() {
        // Returned empty; Spring binds the endpoint settings into it after creation.
        return new RestServiceInvocation();
    }

    /**
     * Refresh scope lets the invocation be rebuilt after a context refresh, so later calls use the
     * current endpoint settings.
     */
    @RefreshScope
    @Bean
    public GetSoloIdentifiersServiceInvocation getSoloIdentifiersServiceInvocation(
            RestServiceInvocation getSoloIdentifiersInvocationConfiguration,
            SubclassServiceInvocationContextFactory serviceInvocationContextFactory,
            InvocationRestTemplateFactory invocationRestTemplateFactory) {
        return new GetSoloIdentifiersServiceInvocation(
                getSoloIdentifiersInvocationConfiguration, serviceInvocationContextFactory, invocationRestTemplateFactory);
    }

}
