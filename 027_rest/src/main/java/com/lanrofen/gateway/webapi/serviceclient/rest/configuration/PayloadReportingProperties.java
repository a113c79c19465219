package com.lanrofen.gateway.webapi.serviceclient.rest.configuration;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Payload reporting settings with reflective equals, hashCode and toString, so every field takes
 * part.
 */
public class PayloadReportingProperties
{
    /**
     * Both flags start false, so payloads are reported only once enabled.
     */
    private boolean enabled;
    
    private boolean removeNewlineCharacters;
    
    /**
     * Names of the JSON elements whose values are masked in reports. May stay null, meaning none.
     */
    private List<String> elementsToSanitize;
    
    public PayloadReportingProperties()
    {
        
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public boolean isRemoveNewlineCharacters()
    {
        return removeNewlineCharacters;
    }
    
    public void setRemoveNewlineCharacters(boolean removeNewlineCharacters)
    {
        this.removeNewlineCharacters = removeNewlineCharacters;
    }
    
    public List<String> getElementsToSanitize()
    {
        return elementsToSanitize;
    }
    
    public void setElementsToSanitize(List<String> elementsToSanitize)
    {
        this.elementsToSanitize = elementsToSanitize;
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
