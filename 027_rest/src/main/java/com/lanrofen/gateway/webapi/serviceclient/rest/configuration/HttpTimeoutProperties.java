package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

import java.time.Duration;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Connection and socket (read) timeouts with reflective equals, hashCode and toString, so every
 * field takes part.
 */
public class HttpTimeoutProperties
{
    @NotNull
    private Duration connection;
    
    @NotNull
    private Duration socket;
    
    /**
     * Defaults are 1.5 seconds to connect and 90 seconds to wait on the socket.
     */
    public HttpTimeoutProperties()
    {
        connection = Duration.ofMillis(1500);
        socket = Duration.ofSeconds(90);
    }
    
    public Duration getConnection()
    {
        return connection;
    }
    
    public void setConnection(Duration connection)
    {
        this.connection = connection;
    }
    
    public Duration getSocket()
    {
        return socket;
    }
    
    public void setSocket(Duration socket)
    {
        this.socket = socket;
    }
    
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
    
    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }
}
