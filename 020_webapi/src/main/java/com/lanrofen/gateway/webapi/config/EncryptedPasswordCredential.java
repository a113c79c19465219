package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Password read from the JSON field "password", still encrypted in the {AES:'name'} form that
 * ConfigValueDecryptor reads. Other fields, such as a type, are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EncryptedPasswordCredential extends Credential {

    private String password;

    @JsonCreator
    public EncryptedPasswordCredential(@JsonProperty("password") String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
