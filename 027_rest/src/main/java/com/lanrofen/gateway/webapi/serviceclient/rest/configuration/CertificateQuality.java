package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

/**
 * For SSL and Mutual Authentication.
 * 
 * This attribute represents the quality of the SSL handshake, and is used to indicate the quality of the certificate that is negotiated while
 * initiating the connection and conducting the SSL handshake.
 * 
 * The two highest qualities are enterprise CA issued or Mutual Authentication. The enterprise CA quality indicates that the server certificate
 * is in fact signed by a trusted enterprise CA. Mutual Authentication indicates there is bi-directional proof that both parties trust one
 * another.
 * 
 * The latter lesser qualities describe self-signed (the certificate was produced at one point by an trusted entity and it remains valid, but
 * it is not CA signed), and default (the certificate in use contains no validation that it was ever produced by any trusted entity).
 *
 */
public enum CertificateQuality
{
    /**
     * The two highest qualities come first, and DEFAULT, which proves nothing about the
     * certificate, comes last. Reordering changes ordinal() and compareTo().
     */
    CHARTER_ENTERPRISE_ISSUED_CERTIFICATE,
    MUTUAL_AUTHENTICATION,
    SELF_SIGNED_CERTIFICATE,
    /**
     * Starting value for invocations that do not use mutual authentication.
     */
    DEFAULT
}
