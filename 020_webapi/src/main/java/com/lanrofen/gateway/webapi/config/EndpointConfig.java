/*
 * Describes a remote endpoint setting as a URL plus a username and Credential, deserialized from
 * "endpoint", "username" and "credential", and reports the Endpoint config type.
 */
package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URL;

public class EndpointConfig extends ConfigDetail {

    /**
     * Jackson converts the "endpoint" text into a java.net.URL, so a malformed address fails
     * during deserialization.
     */
    private URL endpoint;

    private String username;
    private Credential credential;

    @JsonCreator
    public EndpointConfig(
            @JsonProperty("endpoint") URL endpoint,
            @JsonProperty("username") String username,
            @JsonProperty("credential") Credential credential
    ) {
        this.endpoint = endpoint;
        this.username = username;
        this.credential = credential;
    }

    public URL getEndpoint() {
        return endpoint;
    }

    public String getUsername() {
        return username;
    }

    public Credential getCredential() {
        return credential;
    }

    @Override
    public ConfigTypeEnum getType() {
        return ConfigTypeEnum.Endpoint;
    }

}
