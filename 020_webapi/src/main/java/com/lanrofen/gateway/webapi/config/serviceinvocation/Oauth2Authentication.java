/*
 * Holds the five OAuth2 client credentials settings as strings, with setters for property binding.
 * Each field is NotNull, so a validator refuses the object while any setting is left unset.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

import javax.validation.constraints.NotNull;

/**
 * OAuth2 client credentials settings. The authentication scheme names an
 * org.springframework.security.oauth2.common.AuthenticationScheme (header, form, query or none), and
 * the scopes are one comma-separated string.
 */
public class Oauth2Authentication {

    /**
     * Kept as a plain string; nothing here parses or checks the URI.
     */
    @NotNull
    private String accessTokenUri;

    @NotNull
    private String clientId;

    /**
     * Held exactly as bound; this class never transforms the secret.
     */
    @NotNull
    private String clientSecret;

    /**
     * A name that must be turned into the enum elsewhere; an unknown name is not caught here.
     */
    @NotNull
    private String authenticationScheme;

    /**
     * Splitting on commas is left to whoever reads the value.
     */
    @NotNull
    private String scopes;

    public String getAccessTokenUri() {
        return accessTokenUri;
    }

    public void setAccessTokenUri(String accessTokenUri) {
        this.accessTokenUri = accessTokenUri;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAuthenticationScheme() {
        return authenticationScheme;
    }

    public void setAuthenticationScheme(String authenticationScheme) {
        this.authenticationScheme = authenticationScheme;
    }

    public String getScopes() {
        return scopes;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }
}
