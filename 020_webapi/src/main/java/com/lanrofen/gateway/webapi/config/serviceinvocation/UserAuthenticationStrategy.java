/*
 * User authentication options chosen by the REST and SOAP invocation settings.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

public enum UserAuthenticationStrategy {
    BASIC_AUTH,
    PASSWORD_DIGEST,
    USER_NAME_TOKEN,
    OAUTH2,
    NONE
}
