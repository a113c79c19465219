package com.lanrofen.gateway.webapi.serviceclient.rest.autoconfigure;

import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.MutualAuthenticationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.HttpClientFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.RestTemplateFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.oauth2.MutableClientRegistrationRepository;
import com.lanrofen.gateway.webapi.serviceclient.rest.oauth2.OAuth2ClientCredentialsInterceptorRegistry;
import com.lanrofen.gateway.webapi.serviceclient.rest.ssl.SslContextFactory;

import java.util.Optional;

import javax.annotation.PreDestroy;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.web.client.RestTemplateAutoConfiguration;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ResourceLoader;
import org.springframework.security.oauth2.client.AuthorizedClientServiceOAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.InMemoryOAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientProvider;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientProviderBuilder;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.endpoint.DefaultClientCredentialsTokenResponseClient;
import org.springframework.security.oauth2.client.endpoint.OAuth2ClientCredentialsGrantRequestEntityConverter;

/**
 * Rest template factory auto configuration.
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureAfter(RestTemplateAutoConfiguration.class)
public class RestTemplateFactoryAutoConfiguration {

    /**
     * Http client factory. Retained for cleanup during pre-destruction.
     */
    private HttpClientFactory httpClientFactory;

    /**
     * The http client factory.
     * <p>
     * The global mutual authentication properties are injected as an optional.
     *
     * @param resourceLoader used for looking up SSL resources
     * @param globalMutualAuthenticationProperties the mutual authentication properties if they exist
     * @return the http client factory
     */
    @Bean
    @ConditionalOnMissingBean
    public HttpClientFactory restClientHttpClientFactory(ResourceLoader resourceLoader, Optional<MutualAuthenticationProperties> globalMutualAuthenticationProperties) {
        // Kept in a field so the PreDestroy hook can shut it down. The Optional is empty unless
        // all four mutual-authentication keys are configured.
        httpClientFactory = new HttpClientFactory(new SslContextFactory(resourceLoader), globalMutualAuthenticationProperties);
        return httpClientFactory;
    }

    /**
     * Mutable client registration repository.
     *
     * @return client registration repository
     */
    @Bean
    @ConditionalOnMissingBean
    public MutableClientRegistrationRepository mutableClientRegistrationRepository() {
        // The authorized client service and the client manager are given this same repository
        // instance, so both resolve registrations from one source.
        return new MutableClientRegistrationRepository();
    }

    /**
     * In memory oauth2 authorized client service.
     *
     * @param clientRegistrationRepository the client registration repository
     * @return the client service
     */
    @Bean
    @ConditionalOnMissingBean
    public OAuth2AuthorizedClientService oauth2AuthorizedClientService(MutableClientRegistrationRepository clientRegistrationRepository) {
        // Tokens are cached in memory only, so they are lost when the application context
        // restarts.
        return new InMemoryOAuth2AuthorizedClientService(clientRegistrationRepository);
    }

    /**
     * OAuth2 Client Credentials interceptor registry.
     * <p>
     * Spring Security 5.4's default token request converter already sends the client credentials
     * unencoded in the Basic header.
     *
     * @param clientRegistrationRepository the mutable client registration repository
     * @param oauth2AuthorizedClientService the authorized client service
     * @return interceptor registry
     */
    @Bean
    @ConditionalOnMissingBean
    public OAuth2ClientCredentialsInterceptorRegistry oauth2ClientCredentialsInterceptorRegistry(MutableClientRegistrationRepository clientRegistrationRepository,
                                                                                                 OAuth2AuthorizedClientService oauth2AuthorizedClientService) {

        // Only the client_credentials grant is enabled, so registrations using any other grant
        // type cannot be authorized through this provider.
        OAuth2AuthorizedClientProvider authorizedClientProvider = OAuth2AuthorizedClientProviderBuilder
                .builder()
                .clientCredentials(builder -> {
                    DefaultClientCredentialsTokenResponseClient accessTokenResponseClient = new DefaultClientCredentialsTokenResponseClient();
                    OAuth2ClientCredentialsGrantRequestEntityConverter requestEntityConverter = new OAuth2ClientCredentialsGrantRequestEntityConverter();
                    accessTokenResponseClient.setRequestEntityConverter(requestEntityConverter);
                    builder.accessTokenResponseClient(accessTokenResponseClient);
                })
                .build();

        // This manager type does not depend on a servlet request, so tokens can be obtained from
        // any thread making outbound calls.
        AuthorizedClientServiceOAuth2AuthorizedClientManager authorizedClientManager = new AuthorizedClientServiceOAuth2AuthorizedClientManager(clientRegistrationRepository, oauth2AuthorizedClientService);
        // Without this call the manager keeps its own default provider and ignores the customised
        // token client above.
        authorizedClientManager.setAuthorizedClientProvider(authorizedClientProvider);

        return new OAuth2ClientCredentialsInterceptorRegistry(clientRegistrationRepository, authorizedClientManager);
    }

    /**
     * Rest template factory.
     * <p>
     * Built off the global RestTemplateBuilder.
     *
     * @param restTemplateBuilder the global rest template builder
     * @param oAuth2ClientCredentialsInterceptorRegistry the client creds registry
     * @return the rest template factory
     */
    @Bean
    @ConditionalOnBean(RestTemplateBuilder.class)
    @ConditionalOnMissingBean
    public RestTemplateFactory restClientRestTemplateFactory(RestTemplateBuilder restTemplateBuilder, OAuth2ClientCredentialsInterceptorRegistry oAuth2ClientCredentialsInterceptorRegistry) {
        // Runs only when a RestTemplateBuilder bean exists, normally from
        // RestTemplateAutoConfiguration, which this class is ordered after. Without that bean no
        // RestTemplateFactory is created.
        return new RestTemplateFactory(restTemplateBuilder, oAuth2ClientCredentialsInterceptorRegistry);
    }

    /**
     * Shuts down the http client factory, if one was created.
     */
    @PreDestroy
    public void shutdownRestClientHttpClientFactory() {
        // The field stays null when another HttpClientFactory bean was defined instead, so a
        // factory created elsewhere is never shut down here.
        if (httpClientFactory != null)
            httpClientFactory.shutdown();
    }
}
