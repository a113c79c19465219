/*
 * Kinds of credential; EncryptedPassword is the only one defined.
 */
package com.lanrofen.gateway.webapi.config;

public enum CredentialTypeEnum {
    EncryptedPassword
}
