/*
 * Configuration for an invocation that authenticates with HTTP Basic. It holds a certificate
 * quality and a nested block of user credentials, both required. @Valid cascades validation into
 * the credentials, so a blank username or password fails validation of the whole settings.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.validation.annotation.Validated;

/**
 * Settings for an invocation that authenticates with HTTP Basic user credentials.
 */
@Validated
public abstract class AbstractBasicAuthInvocationProperties extends AbstractInvocationProperties
{
    /**
     * Starts at DEFAULT and accepts any constant, as for invocations without user authentication.
     */
    @NotNull
    private CertificateQuality certificateQuality = CertificateQuality.DEFAULT;
    
    @NotNull
    @Valid
    @NestedConfigurationProperty
    private UserCredentials userCredentials = new UserCredentials();
    
    public AbstractBasicAuthInvocationProperties()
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
    
    public UserCredentials getUserCredentials()
    {
        return userCredentials;
    }
    
    public void setUserCredentials(UserCredentials userCredentials)
    {
        this.userCredentials = userCredentials;
    }
    
    /**
     * Nested settings bound under userCredentials.
     */
    public static class UserCredentials
    {
        @NotBlank
        private String username;
        
        @NotBlank
        private String password;
        
        public String getUsername()
        {
            return username;
        }
        
        public void setUsername(String username)
        {
            this.username = username;
        }
        
        public String getPassword()
        {
            return password;
        }
        
        public void setPassword(String password)
        {
            this.password = password;
        }
        
        /**
         * Compares every field, including the password, so two credential sets with the same
         * username but different passwords are not equal.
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
         * Shows only the username, keeping the password out of the reflective toString of the
         * enclosing settings.
         */
        @Override
        public String toString()
        {
            return "UserCredentials [username=" + username + "]";
        }
    }
}
