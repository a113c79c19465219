/*
 * Configuration for an invocation that sends an OAuth2 client-credentials bearer token. It holds a
 * certificate quality and an oauth2 block, which names a provider and nests the client credentials
 * used at the token endpoint. @Valid on each nested field cascades validation, so a blank
 * provider, client id, secret or token URI fails validation of the whole settings. Nested objects
 * start non-null so property binding can fill them.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.validation.annotation.Validated;

/**
 * Settings for an invocation that sends a bearer token obtained with the OAuth2 client
 * credentials grant.
 */
@Validated
public abstract class AbstractOAuth2InvocationProperties extends AbstractInvocationProperties
{
    /**
     * Starts at DEFAULT and accepts any constant, as for invocations without user authentication.
     */
    @NotNull
    private CertificateQuality certificateQuality = CertificateQuality.DEFAULT;
    
    @NotNull
    @Valid
    @NestedConfigurationProperty
    private OAuth2Properties oauth2 = new OAuth2Properties();
    
    public AbstractOAuth2InvocationProperties()
    {
        
    }
    
    /**
     * Overrides the parent's accessor so the value lives in this class's own validated field.
     */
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
    
    public OAuth2Properties getOauth2()
    {
        return oauth2;
    }
    
    public void setOauth2(OAuth2Properties oauth2)
    {
        this.oauth2 = oauth2;
    }
    
    /**
     * Nested settings bound under oauth2.
     */
    public static class OAuth2Properties
    {
        /**
         * Names the token provider; it is also the client registration id, so invocations naming
         * the same provider share one registration and one token.
         */
        @NotBlank
        private String provider;
        
        @NotNull
        @Valid
        @NestedConfigurationProperty
        private ClientCredentials clientCredentials = new ClientCredentials();
        
        public String getProvider()
        {
            return provider;
        }
        
        public void setProvider(String provider)
        {
            this.provider = provider;
        }
        
        public ClientCredentials getClientCredentials()
        {
            return clientCredentials;
        }
        
        public void setClientCredentials(ClientCredentials clientCredentials)
        {
            this.clientCredentials = clientCredentials;
        }
        
        /**
         * Reflective equality covers the provider and the nested credentials, whose own equals is
         * reflective too, so any differing field makes two blocks unequal.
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
         * Prints the provider and the nested credentials, the latter through their own toString.
         */
        @Override
        public String toString()
        {
            return ToStringBuilder.reflectionToString(this);
        }
    }
    
    /**
     * Credentials the client presents at the token endpoint to obtain an access token.
     */
    public static class ClientCredentials
    {
        @NotBlank
        private String clientId;
        
        @NotBlank
        private String clientSecret;
        
        /**
         * Defaults to HTTP Basic authentication of the client at the token endpoint.
         */
        @NotNull
        private ClientAuthenticationMethod authenticationMethod = ClientAuthenticationMethod.BASIC;
        
        /**
         * Address of the token endpoint; it must not be blank.
         */
        @NotBlank
        private String accessTokenUri;
        
        /**
         * May stay null, meaning the token request names no scope.
         */
        private Set<String> scopes;
        
        public String getClientId()
        {
            return clientId;
        }
        
        public void setClientId(String clientId)
        {
            this.clientId = clientId;
        }
        
        public String getClientSecret()
        {
            return clientSecret;
        }
        
        public void setClientSecret(String clientSecret)
        {
            this.clientSecret = clientSecret;
        }
        
        public ClientAuthenticationMethod getAuthenticationMethod()
        {
            return authenticationMethod;
        }
        
        public void setAuthenticationMethod(ClientAuthenticationMethod authenticationMethod)
        {
            this.authenticationMethod = authenticationMethod;
        }
        
        public String getAccessTokenUri()
        {
            return accessTokenUri;
        }
        
        public void setAccessTokenUri(String accessTokenUri)
        {
            this.accessTokenUri = accessTokenUri;
        }
        
        public Set<String> getScopes()
        {
            return scopes;
        }
        
        public void setScopes(Set<String> scopes)
        {
            this.scopes = scopes;
        }
        
        /**
         * Compares all fields, including the secret and the scopes; two null scope sets count as
         * equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            return EqualsBuilder.reflectionEquals(this, obj);
        }
        
        /**
         * Reflective hash over the same fields as equals, keeping the two consistent.
         */
        @Override
        public int hashCode()
        {
            return HashCodeBuilder.reflectionHashCode(this);
        }
        
        /**
         * Leaves the client secret out, keeping it out of the reflective toString of the enclosing
         * settings.
         */
        @Override
        public String toString()
        {
            return "ClientCredentials [clientId=" + clientId + ", accessTokenUri=" + accessTokenUri + ", scopes=" + scopes + "]";
        }
    }
}
