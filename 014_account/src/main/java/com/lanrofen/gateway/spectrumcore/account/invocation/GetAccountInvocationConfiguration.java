/*
 * Registers two beans for GetAccount calls: a RestServiceInvocation filled from properties under
 * the GetAccountInvocation.CATEGORY prefix in lower case, and the GetAccountInvocation that uses
 * it.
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
public class GetAccountInvocationConfiguration {

    /**
     * Binds the properties under the CATEGORY prefix, in lower case, into this object, so
     * getEndpoint().getUrl() reads the key that ends in endpoint.url under that prefix.
     */
    @ConfigurationProperties("spectrumcore.account.getaccountv1x1.post")
    @Bean
    public RestServiceInvocation getAccountInvocationConfiguration() {
        return new RestServiceInvocation();
    }

    @RefreshScope
    @Bean
    public GetAccountInvocation getAccountInvocation(RestServiceInvocation getAccountInvocationConfiguration,
                                                     SubclassServiceInvocationContextFactory subclassServiceInvocationContextFactory,
                                                     InvocationRestTemplateFactory invocationRestTemplateFactory) {
        return new GetAccountInvocation(getAccountInvocationConfiguration, subclassServiceInvocationContextFactory, invocationRestTemplateFactory);
    }
}
