/*
 * Holds client registrations in memory keyed by registration id, filled at runtime through
 * register and read through findByRegistrationId.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.oauth2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;

public class MutableClientRegistrationRepository implements ClientRegistrationRepository {

    // === attributes ==================

    private final Map<String, ClientRegistration> registrationsById = new ConcurrentHashMap<String, ClientRegistration>();

    // === operations ==================

    @Override
    public ClientRegistration findByRegistrationId(final String registrationId) {
        synchronized (this.registrationsById) {
            return this.registrationsById.get(registrationId);
        }
    }

    public void register(final ClientRegistration clientRegistration) {
        synchronized (this.registrationsById) {
            // putIfAbsent keeps the first registration for an id, and a later one with the same id
            // is silently ignored. This class offers no way to remove one.
            this.registrationsById.putIfAbsent(clientRegistration.getRegistrationId(), clientRegistration);
        }
    }
}
