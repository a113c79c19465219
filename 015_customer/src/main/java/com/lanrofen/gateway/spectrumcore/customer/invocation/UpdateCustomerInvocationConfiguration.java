/*
 * Registers the property-bound RestServiceInvocation for the update call, under the v1x1 prefix
 * that matches UpdateCustomerInvocation's category, and the refresh-scoped
 * UpdateCustomerInvocation built on it.
 */
package com.lanrofen.gateway.spectrumcore.customer.invocation;

import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class UpdateCustomerInvocationConfiguration
{

    @ConfigurationProperties("spectrumcore.customer.updatecustomerv1x1.post")
    @Bean
    public RestServiceInvocation updateCustomerConfiguration()
    {
        return new RestServiceInvocation();
    }

    @RefreshScope
    @Bean
    public UpdateCustomerInvocation getUpdateCustomerInvocation(
            RestServiceInvocation updateCustomerConfiguration,
            SubclassServiceInvocationContextFactory subclassServiceInvocationContextFactory,
            InvocationRestTemplateFactory invocationRestTemplateFactory)
    {
        return new UpdateCustomerInvocation(
                updateCustomerConfiguration,
                subclassServiceInvocationContextFactory,
                invocationRestTemplateFactory);
    }
}
