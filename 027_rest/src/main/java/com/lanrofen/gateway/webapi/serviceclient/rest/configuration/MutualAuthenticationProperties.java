package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

import com.lanrofen.gateway.security.KeystoreProperties;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.validation.annotation.Validated;

/**
 * Connection management for Mutual Authentication.
 * 
 * In Mutual Authentication both sides of the wire sign an SSL handshake with a known keystore or truststore, recording their identities.
 * 
 * Keystore is the location and password information for the TLS certificate known by the endpoint.
 * 
 * Truststore is the location and password information for the TLS certificate(s) the endpoint can trust.
 * 
 * Both of these properties should be defined for purposes of establishing an SSL Context to conduct SSL communication.
 *
 */
@Validated
public class MutualAuthenticationProperties
{
    @NotNull
    @Valid
    @NestedConfigurationProperty
    private KeystoreProperties webApiKeystore;
    
    @NotNull
    @Valid
    @NestedConfigurationProperty
    private KeystoreProperties remoteServiceTruststore;
    
    public MutualAuthenticationProperties()
    {
        webApiKeystore = new KeystoreProperties();
        remoteServiceTruststore = new KeystoreProperties();
    }
    
    public KeystoreProperties getWebApiKeystore()
    {
        return webApiKeystore;
    }
    
    public void setWebApiKeystore(KeystoreProperties webApiKeystore)
    {
        this.webApiKeystore = webApiKeystore;
    }
    
    public KeystoreProperties getRemoteServiceTruststore()
    {
        return remoteServiceTruststore;
    }
    
    public void setRemoteServiceTruststore(KeystoreProperties remoteServiceTruststore)
    {
        this.remoteServiceTruststore = remoteServiceTruststore;
    }
    
    /**
     * Equals and hashCode compare every field of both stores reflectively, including the ones
     * toString leaves out.
     */
    @Override
    public boolean equals(Object obj)
    {
        return EqualsBuilder.reflectionEquals(this, obj);
    }
    
    @Override
    public int hashCode()
    {
        return HashCodeBuilder.reflectionHashCode(this);
    }
    
    /**
     * Shows only each store's location rather than reflecting over all fields. This keeps the
     * password information described in the type comment out of the string, and out of the
     * reflective toString of any enclosing settings.
     */
    @Override
    public String toString()
    {
        return "MutualAuthenticationProperties [remoteServiceTruststore=" + remoteServiceTruststore.getLocation() + ", webApiKeystore="
                + webApiKeystore.getLocation() + "]";
    }
}
