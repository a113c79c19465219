/*
 * Immutable holder for one entry of a downstream error body, built by Jackson from the code,
 * description, message and source properties. Its toString output is what
 * SpectrumCoreErrorResponse joins into the exception message.
 */
package com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Error implements Serializable {
    
    private String code;
    
    private String description;
    
    private String message;
    
    private String source;
    
    /**
     * Jackson maps each named JSON property to one argument, and properties absent from the JSON
     * arrive as null.
     */
    @JsonCreator
    public Error(@JsonProperty("code") String code,  
                                @JsonProperty("description") String description, 
                                @JsonProperty("message") String message, 
                                @JsonProperty("source") String source) {
        this.code = code;
        this.description = description;
        this.message = message;
        this.source = source;
    }

    public String getCode() {
        return code;
    }
    
    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getSource() {
        return source;
    }
    
    /**
     * The reflection-based output lists every field with its value, so the joined error message
     * includes all four fields, null ones included.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
