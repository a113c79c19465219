/*
 * Immutable holder for one error entry (code, description, message, source) that Jackson builds
 * through the annotated constructor; its reflective toString is what the response error handler
 * joins into exception messages.
 */
package com.lanrofen.gateway.webapi.serviceclient.spectrumcore.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

@Deprecated
public class Error implements Serializable{

	private String code;
    private String description;
    private String message;
    private String source;

    /**
     * Jackson maps each JSON property to the parameter of the same name, and a property missing
     * from the payload arrives as null.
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

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
