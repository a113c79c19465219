/*
 * Hands out one OAuth2 client-credentials interceptor per provider name and creates it on the
 * first request. Creation looks up the client registration in the shared mutable repository. If
 * none is there, it builds a client-credentials registration from the configured credentials and
 * registers it, so later lookups of that id find it. Each interceptor pairs that registration with
 * the shared authorized-client manager.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.oauth2;

import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractOAuth2InvocationProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.core.AuthorizationGrantType;

public class OAuth2ClientCredentialsInterceptorRegistry {

    // === attributes ==================

    private static final Logger LOGGER = LoggerFactory.getLogger(OAuth2ClientCredentialsInterceptorRegistry.class);

    private final MutableClientRegistrationRepository clientRegistrationRepository;
    private final OAuth2AuthorizedClientManager oAuth2AuthorizedClientManager;
    /**
     * Interceptors keyed by provider name, which also serves as the client registration id.
     */
    private final Map<String, OAuth2ClientCredentialsInterceptor> interceptorsByProvider =
            new ConcurrentHashMap<String, OAuth2ClientCredentialsInterceptor>();

    // === initialization ==============

    public OAuth2ClientCredentialsInterceptorRegistry(
            final MutableClientRegistrationRepository clientRegistrationRepository,
            final OAuth2AuthorizedClientManager oAuth2AuthorizedClientManager) {

        this.clientRegistrationRepository = clientRegistrationRepository;
        this.oAuth2AuthorizedClientManager = oAuth2AuthorizedClientManager;
    }

    // === operations ==================

    public OAuth2ClientCredentialsInterceptor findForProvider(
            final AbstractOAuth2InvocationProperties.OAuth2Properties oAuth2Properties) {

        final String registrationId = oAuth2Properties.getProvider();
        OAuth2ClientCredentialsInterceptor interceptor = null;

        // Lookup and creation happen under one lock, so concurrent first calls for a provider
        // create a single interceptor. Later calls with other credentials for the same provider
        // get that first interceptor unchanged.
        synchronized (this.interceptorsByProvider) {
            interceptor = this.interceptorsByProvider.get(registrationId);
            if (interceptor == null) {
                interceptor = this.createInterceptor(registrationId, oAuth2Properties.getClientCredentials());
                this.interceptorsByProvider.putIfAbsent(registrationId, interceptor);
            }
        }

        return interceptor;
    }

    private OAuth2ClientCredentialsInterceptor createInterceptor(
            final String registrationId, final AbstractOAuth2InvocationProperties.ClientCredentials clientCredentials) {

        LOGGER.info("Creating an OAuth2 Client Credentials interceptor for {}", registrationId);

        ClientRegistration clientRegistration =
                this.clientRegistrationRepository.findByRegistrationId(registrationId);
        // An existing registration for this id takes precedence over the passed credentials; only
        // a missing one is built from them.
        if (clientRegistration == null) {
            // The registration id is the provider name, and every other field comes from the
            // configured client credentials.
            clientRegistration = ClientRegistration.withRegistrationId(registrationId)
                    .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
                    .clientId(clientCredentials.getClientId())
                    .clientSecret(clientCredentials.getClientSecret())
                    .clientAuthenticationMethod(clientCredentials.getAuthenticationMethod())
                    .tokenUri(clientCredentials.getAccessTokenUri())
                    .scope(clientCredentials.getScopes())
                    .build();
            // Registering makes this registration visible to later findByRegistrationId calls
            // under the same id.
            this.clientRegistrationRepository.register(clientRegistration);
        }

        return new OAuth2ClientCredentialsInterceptor(this.oAuth2AuthorizedClientManager, clientRegistration);
    }
}
