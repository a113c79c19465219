/*
 * Invocation settings whose certificate quality can be set to any value and starts at DEFAULT,
 * unlike the fixed mutual-authentication variant.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
public abstract class AbstractNoUserAuthInvocationProperties extends AbstractInvocationProperties
{
    @NotNull
    private CertificateQuality certificateQuality = CertificateQuality.DEFAULT;
    
    public AbstractNoUserAuthInvocationProperties()
    {
        
    }
    
    @Override
    public CertificateQuality getCertificateQuality()
    {
        return certificateQuality;
    }
    
    @Override
    public void setCertificateQuality(CertificateQuality certificateQuality)
    {
        this.certificateQuality = certificateQuality;
    }
}
