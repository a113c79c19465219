package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * The credential of an EndpointConfig. EncryptedPassword is the only kind (CredentialTypeEnum), so
 * every credential is read as one.
 */
@JsonDeserialize(as = EncryptedPasswordCredential.class)
public abstract class Credential {
}
