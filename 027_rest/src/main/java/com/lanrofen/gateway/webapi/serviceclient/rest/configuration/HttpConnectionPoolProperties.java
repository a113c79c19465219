/*
 * Connection pool settings nested in AbstractInvocationProperties, compared, hashed and printed by
 * reflection over all four fields.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

import java.time.Duration;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class HttpConnectionPoolProperties
{
    @NotNull
    private Integer maximumSize;
    
    @NotNull
    private Duration keepAliveTime;
    
    @NotNull
    private Duration maximumIdleTime;
    
    @NotNull
    private boolean staleCheckingEnabled;
    
    /**
     * Defaults are a pool of 25 connections, a 15-second keep-alive and a 30-second maximum idle
     * time; staleCheckingEnabled keeps the primitive default of false.
     */
    public HttpConnectionPoolProperties()
    {
        maximumSize = 25;
        keepAliveTime = Duration.ofSeconds(15);
        maximumIdleTime = Duration.ofSeconds(30);
    }
    
    public Integer getMaximumSize()
    {
        return maximumSize;
    }
    
    public void setMaximumSize(Integer maximumSize)
    {
        this.maximumSize = maximumSize;
    }
    
    public Duration getKeepAliveTime()
    {
        return keepAliveTime;
    }
    
    /**
     * The value replaces keepAliveTime as given; a null passes here and is rejected only by
     * validation.
     */
    public void setKeepAliveTime(Duration keepAlive)
    {
        this.keepAliveTime = keepAlive;
    }
    
    public Duration getMaximumIdleTime()
    {
        return maximumIdleTime;
    }
    
    public void setMaximumIdleTime(Duration maximumIdleTime)
    {
        this.maximumIdleTime = maximumIdleTime;
    }
    
    public boolean isStaleCheckingEnabled()
    {
        return staleCheckingEnabled;
    }
    
    public void setStaleCheckingEnabled(boolean staleCheckingEnabled)
    {
        this.staleCheckingEnabled = staleCheckingEnabled;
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
