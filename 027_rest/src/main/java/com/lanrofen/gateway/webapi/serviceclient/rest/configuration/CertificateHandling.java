package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

/**
 * The purpose of this interface is to define a description for certificate handling during invocation. Certificate handling may include
 * certificate validation of remote endpoint or establishing a proper certificate handling mechanism
 *
 */
public interface CertificateHandling
{
    /**
     * Records the quality of the remote endpoint certificate. Used to indicate the certificate may be trusted.
     */
    CertificateQuality getCertificateQuality();
    
    /**
     * Implementations may limit the accepted values. The mutual-authentication base throws
     * IllegalArgumentException for any other value.
     */
    void setCertificateQuality(CertificateQuality certificateQuality);
    
}
