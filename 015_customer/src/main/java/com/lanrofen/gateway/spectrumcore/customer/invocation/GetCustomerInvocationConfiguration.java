/*
 * Registers the beans for the get-customer call: a property-bound RestServiceInvocation and the
 * refresh-scoped GetCustomerInvocation built on it. It also registers the CustomerRequestFactory
 * that builds request bodies for all the customer calls.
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
public class GetCustomerInvocationConfiguration
{
    public static final String RESTTEMPLATE_FACTORY_PROFILE = "spectrumcore-resttemplatefactory";

    @ConfigurationProperties("spectrumcore.customer.getcustomerv1x0.post")
    @Bean
    public RestServiceInvocation getCustomerInvocationConfiguration()
    {
        return new RestServiceInvocation();
    }

    @RefreshScope
    @Bean
    public GetCustomerInvocation getCustomerInvocation(
            RestServiceInvocation getCustomerInvocationConfiguration,
            SubclassServiceInvocationContextFactory subclassServiceInvocationContextFactory,
            InvocationRestTemplateFactory invocationRestTemplateFactory)
    {
        return new GetCustomerInvocation(
                getCustomerInvocationConfiguration,
                subclassServiceInvocationContextFactory,
                invocationRestTemplateFactory);
    }

    @Bean
    public CustomerRequestFactory customerRequestFactory()
    {
        return new CustomerRequestFactory();
    }
}
