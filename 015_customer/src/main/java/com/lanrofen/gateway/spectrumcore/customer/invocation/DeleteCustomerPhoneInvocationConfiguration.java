/*
 * Registers two Spring beans for the delete-phone call: a RestServiceInvocation whose fields are
 * bound from properties under the prefix spectrumcore.customer.deletecustomerphonev1x0.post, and a
 * DeleteCustomerPhoneInvocation built from it.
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
public class DeleteCustomerPhoneInvocationConfiguration
{
    @ConfigurationProperties("spectrumcore.customer.deletecustomerphonev1x0.post")
    @Bean
    public RestServiceInvocation deleteCustomerPhoneInvocationConfiguration()
    {
        return new RestServiceInvocation();
    }

    @RefreshScope
    @Bean
    public DeleteCustomerPhoneInvocation deleteCustomerPhoneInvocation(
            RestServiceInvocation deleteCustomerPhoneInvocationConfiguration,
            SubclassServiceInvocationContextFactory subclassServiceInvocationContextFactory,
            InvocationRestTemplateFactory invocationRestTemplateFactory)
    {
        return new DeleteCustomerPhoneInvocation(
                deleteCustomerPhoneInvocationConfiguration,
                subclassServiceInvocationContextFactory,
                invocationRestTemplateFactory);
    }
}
