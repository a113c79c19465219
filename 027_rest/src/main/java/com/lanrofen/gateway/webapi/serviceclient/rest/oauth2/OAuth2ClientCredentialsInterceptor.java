package com.lanrofen.gateway.webapi.serviceclient.rest.oauth2;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.security.oauth2.client.OAuth2AuthorizeRequest;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.registration.ClientRegistration;

/**
 * Adds the bearer token of the registration's authorized client to every request. The client
 * manager fetches a token with the client credentials grant when it holds none, or only an
 * expired one, and reuses it otherwise.
 */
public class OAuth2ClientCredentialsInterceptor implements ClientHttpRequestInterceptor {

    // === attributes ==================

    private final OAuth2AuthorizedClientManager oAuth2AuthorizedClientManager;
    private final ClientRegistration clientRegistration;

    // === initialization ==============

    public OAuth2ClientCredentialsInterceptor(final OAuth2AuthorizedClientManager oAuth2AuthorizedClientManager,
            final ClientRegistration clientRegistration) {

        this.oAuth2AuthorizedClientManager = oAuth2AuthorizedClientManager;
        this.clientRegistration = clientRegistration;
    }

    // === operations ==================

    @Override
    public ClientHttpResponse intercept(final HttpRequest request, final byte[] body,
            final ClientHttpRequestExecution execution) throws IOException {

        // The client id stands as the principal, so all callers of one registration share its
        // authorized client.
        final OAuth2AuthorizeRequest authorizeRequest = OAuth2AuthorizeRequest
                .withClientRegistrationId(this.clientRegistration.getRegistrationId())
                .principal(this.clientRegistration.getClientId())
                .build();
        final OAuth2AuthorizedClient authorizedClient = this.oAuth2AuthorizedClientManager.authorize(authorizeRequest);

        request.getHeaders().setBearerAuth(authorizedClient.getAccessToken().getTokenValue());
        return execution.execute(request, body);
    }
}
