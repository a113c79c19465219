/*
 * Builds the resource identifiers provider for web applications from the v1 identifier URL, a REST
 * template and the web API header factory. It does this only when the URL property is set and no
 * other provider bean is defined.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.webapi.identifier.AbstractResourceIdentifiersProvider;
import com.lanrofen.gateway.webapi.identifier.ApiClientResourceIdentifiersProvider;
import com.lanrofen.gateway.webapi.security.WebApiHeaderFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.RestTemplateFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestInterceptor;

@Configuration
@ConditionalOnWebApplication
public class IdentifiersAutoConfiguration
{
    /**
     * Refresh scope rebuilds the provider with the current URL after a configuration refresh. The
     * property condition is checked when the context starts, so the property must be present then
     * or no provider bean exists at all.
     */
    @Bean
    @ConditionalOnMissingBean(AbstractResourceIdentifiersProvider.class)
    @ConditionalOnProperty("api.url.identifier.v1")
    @RefreshScope
    public AbstractResourceIdentifiersProvider resourceIdentifiersProvider
       (@Value("${api.url.identifier.v1}") String identifierResourceUrl,
        RestTemplateFactory infrastructureRestTemplateFactory,
        WebApiHeaderFactory webApiHeaderFactory)
    {
        // The template is created with an empty interceptor array, so this code adds no request
        // interceptors of its own. The header factory is handed to the provider as a separate
        // argument.
        return new ApiClientResourceIdentifiersProvider(
           identifierResourceUrl, 
           infrastructureRestTemplateFactory.createTemplate(new ClientHttpRequestInterceptor[0]), 
           webApiHeaderFactory);
    }
}
