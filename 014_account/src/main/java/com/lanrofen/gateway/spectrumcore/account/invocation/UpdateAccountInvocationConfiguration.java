/*
 * Registers a RestServiceInvocation bound to the lower-case UpdateAccountInvocation.CATEGORY
 * prefix and the UpdateAccountInvocation built on it.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class UpdateAccountInvocationConfiguration {

    /**
     * Binds the properties under the CATEGORY prefix, in lower case, including the endpoint URL
     * used on each call.
     */
    @ConfigurationProperties("spectrumcore.account.updateaccountv1x0.post")
    @Bean
    public RestServiceInvocation updateAccountInvocationConfiguration() {
        return new RestServiceInvocation();
    }

    /**
     * After a Spring Cloud refresh, this refresh-scoped bean is created again, so it picks up
     * rebound properties. The parameter name must keep matching the
     * updateAccountInvocationConfiguration bean so Spring does not inject the GetAccount
     * configuration instead.
     */
    @RefreshScope
    @Bean
    public UpdateAccountInvocation updateAccountInvocation(RestServiceInvocation updateAccountInvocationConfiguration,
                                                           SubclassServiceInvocationContextFactory subclassServiceInvocationContextFactory,
                                                           InvocationRestTemplateFactory invocationRestTemplateFactory) {
        return new UpdateAccountInvocation(updateAccountInvocationConfiguration,
                subclassServiceInvocationContextFactory, invocationRestTemplateFactory);
    }
}
