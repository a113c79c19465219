/*
 * Holds the settings shared by each REST invocation configuration: the endpoint URL, owner,
 * tracking flag, payload reporting, HTTP timeouts and connection pool. The class stays abstract
 * because it leaves CertificateHandling's certificate quality for subclasses to supply. Nested
 * objects start as default instances, so only the keys being changed need to be bound. The
 * javax.validation annotations are checked when Spring validates the bound object.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

import com.lanrofen.gateway.webapi.core.Owner;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.validation.annotation.Validated;

@Validated
public abstract class AbstractInvocationProperties implements CertificateHandling
{
    /**
     * Has no default, so a concrete configuration must supply a URL that is not empty or only
     * whitespace, or validation fails.
     */
    @NotBlank
    private String endpointUrl;
    
    @NotNull
    @Valid
    @NestedConfigurationProperty()
    private Owner owner = new Owner();
    
    /**
     * Defaults to true; being a primitive, an unset property leaves it on rather than null.
     */
    private boolean standardTrackingInformationIncluded = true;
    
    @NotNull
    @Valid
    @NestedConfigurationProperty
    private PayloadReportingProperties payloadReporting = new PayloadReportingProperties();
    
    @NotNull
    @Valid
    @NestedConfigurationProperty()
    private HttpTimeoutProperties httpTimeouts = new HttpTimeoutProperties();
    
    @NotNull
    @Valid
    @NestedConfigurationProperty()
    private HttpConnectionPoolProperties httpConnectionPool = new HttpConnectionPoolProperties();
    
    public AbstractInvocationProperties()
    {
        
    }
    
    public String getEndpointUrl()
    {
        return endpointUrl;
    }
    
    /**
     * Sets the remote endpoint URL.
     * 
     * @param endpointUrl
     */
    public void setEndpointUrl(String endpointUrl)
    {
        this.endpointUrl = endpointUrl;
    }
    
    public Owner getOwner()
    {
        return owner;
    }
    
    public void setOwner(Owner owner)
    {
        this.owner = owner;
    }
    
    public boolean isStandardTrackingInformationIncluded()
    {
        return standardTrackingInformationIncluded;
    }
    
    public void setStandardTrackingInformationIncluded(boolean standardTrackingInformationIncluded)
    {
        this.standardTrackingInformationIncluded = standardTrackingInformationIncluded;
    }
    
    public PayloadReportingProperties getPayloadReporting()
    {
        return payloadReporting;
    }
    
    public void setPayloadReporting(PayloadReportingProperties payloadReporting)
    {
        this.payloadReporting = payloadReporting;
    }
    
    public HttpTimeoutProperties getHttpTimeouts()
    {
        return httpTimeouts;
    }
    
    public void setHttpTimeouts(HttpTimeoutProperties httpTimeouts)
    {
        this.httpTimeouts = httpTimeouts;
    }
    
    public HttpConnectionPoolProperties getHttpConnectionPool()
    {
        return httpConnectionPool;
    }
    
    public void setHttpConnectionPool(HttpConnectionPoolProperties httpConnectionPool)
    {
        this.httpConnectionPool = httpConnectionPool;
    }
    
    /**
     * Compares all non-static, non-transient fields by reflection, including those a subclass
     * adds, so nested property objects are compared through their own equals; hashCode below uses
     * the same fields so the two stay consistent.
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
    
    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }
}
