/*
 * Certificate handling options selected through BaseServiceInvocation's
 * certificateAuthenticationStrategy.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

public enum CertificateAuthenticationStrategy {
    CHARTER_ENTERPRISE_ISSUED_CERTIFICATE,
    MUTUAL_AUTHENTICATION,
    SELF_SIGNED_CERTIFICATE,
    DEFAULT
}
