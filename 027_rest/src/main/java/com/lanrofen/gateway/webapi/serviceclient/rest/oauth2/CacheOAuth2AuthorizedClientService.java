/*
 * Implements Spring Security's authorized-client service on top of a cache decorator keyed by
 * registration id and principal name. Load and remove first consult the client registration
 * repository and do nothing for an unknown registration id. Save writes to the cache without that
 * check.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.oauth2;

import com.lanrofen.gateway.webapi.core.CacheDecorator;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientId;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;

public class CacheOAuth2AuthorizedClientService implements OAuth2AuthorizedClientService {

    // === attributes ==================

    public static final String CACHE_NAME = "oauth2-authorized-clients.v1";

    private final ClientRegistrationRepository clientRegistrationRepository;
    /**
     * Holds the authorized clients. OAuth2AuthorizedClientId compares by both registration id and
     * principal name, so one registration used by two principals gives two entries.
     */
    private final CacheDecorator<OAuth2AuthorizedClientId, OAuth2AuthorizedClient> cacheDecorator;

    // === initialization ==============

    public CacheOAuth2AuthorizedClientService(final ClientRegistrationRepository clientRegistrationRepository,
            final CacheDecorator<OAuth2AuthorizedClientId, OAuth2AuthorizedClient> cacheDecorator) {

        this.clientRegistrationRepository = clientRegistrationRepository;
        this.cacheDecorator = cacheDecorator;
    }

    // === operations ==================

    @Override
    public OAuth2AuthorizedClient loadAuthorizedClient(final String clientRegistrationId, final String principalName) {

        // Only clients with a known registration are looked up in the cache
        final ClientRegistration clientRegistration =
                this.clientRegistrationRepository.findByRegistrationId(clientRegistrationId);
        // An unknown registration id returns null without touching the cache, even if an entry
        // under that id was saved earlier.
        if (clientRegistration == null)
            return null;

        final OAuth2AuthorizedClientId authorizedClientId =
                new OAuth2AuthorizedClientId(clientRegistrationId, principalName);

        return this.cacheDecorator.get(authorizedClientId);
    }

    @Override
    public void saveAuthorizedClient(final OAuth2AuthorizedClient authorizedClient, final Authentication principal) {

        // The key takes the registration id from the client itself and the name from the
        // principal, matching the pair that load and remove receive. Save does not check the
        // registration repository.
        final OAuth2AuthorizedClientId authorizedClientId = new OAuth2AuthorizedClientId(
                authorizedClient.getClientRegistration().getRegistrationId(), principal.getName());

        this.cacheDecorator.set(authorizedClientId, authorizedClient);
    }

    @Override
    public void removeAuthorizedClient(final String clientRegistrationId, final String principalName) {

        // Only clients with a known registration are removed from the cache
        final ClientRegistration clientRegistration =
                this.clientRegistrationRepository.findByRegistrationId(clientRegistrationId);
        // An unknown registration id leaves the cache unchanged, and the caller is not told.
        if (clientRegistration != null) {
            final OAuth2AuthorizedClientId authorizedClientId =
                    new OAuth2AuthorizedClientId(clientRegistrationId, principalName);
            this.cacheDecorator.remove(authorizedClientId);
        }
    }

}
