/*
 * Invocation settings for endpoints reached with mutual authentication. Certificate quality is
 * fixed to MUTUAL_AUTHENTICATION, and the keystore and truststore settings sit in an optional
 * nested object.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

import javax.validation.Valid;

import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.validation.annotation.Validated;

@Validated
public abstract class AbstractMutualAuthInvocationProperties extends AbstractInvocationProperties
{
    /**
     * Defaults to false when not configured.
     */
    private boolean invocationMutualAuthPropertiesPrioritizedOverGlobal;
    
    @Valid
    @NestedConfigurationProperty
    private MutualAuthenticationProperties mutualAuthentication;
    
    public AbstractMutualAuthInvocationProperties()
    {
        
    }
    
    public boolean isInvocationMutualAuthPropertiesPrioritizedOverGlobal()
    {
        return invocationMutualAuthPropertiesPrioritizedOverGlobal;
    }
    
    public void setInvocationMutualAuthPropertiesPrioritizedOverGlobal(boolean invocationMutualAuthPropertiesPrioritizedOverGlobal)
    {
        this.invocationMutualAuthPropertiesPrioritizedOverGlobal = invocationMutualAuthPropertiesPrioritizedOverGlobal;
    }
    
    public MutualAuthenticationProperties getMutualAuthentication()
    {
        return mutualAuthentication;
    }
    
    public void setMutualAuthentication(MutualAuthenticationProperties mutualAuthentication)
    {
        this.mutualAuthentication = mutualAuthentication;
    }
    
    @Override
    public CertificateQuality getCertificateQuality()
    {
        return CertificateQuality.MUTUAL_AUTHENTICATION;
    }
    
    /**
     * Accepts only MUTUAL_AUTHENTICATION and stores nothing, so binding that value does nothing;
     * any other value, null included because equals(null) is false, throws
     * IllegalArgumentException during binding or on a direct call.
     */
    @Override
    public void setCertificateQuality(CertificateQuality certificateQuality)
    {
        if (!CertificateQuality.MUTUAL_AUTHENTICATION.equals(certificateQuality))
        {
            throw new IllegalArgumentException("MutualAuthInvocation only allows a certificate quality of mutual authentication");
        }
    }
}
