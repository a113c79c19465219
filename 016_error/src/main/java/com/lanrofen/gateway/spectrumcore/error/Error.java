/*
 * Read-only record of one error entry (code, description, message, source) that Jackson builds
 * from JSON through the annotated constructor; its toString text is what the handler joins into
 * the final error message.
 */
package com.lanrofen.gateway.spectrumcore.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Error {

    private String code;
    private String description;
    private String message;
    private String source;

    /**
     * Jackson matches constructor arguments to JSON property names, so any property absent from
     * the body arrives here as null.
     */
    @JsonCreator
    public Error(@JsonProperty("code") final String code,
                 @JsonProperty("description") final String description,
                 @JsonProperty("message") final String message,
                 @JsonProperty("source") final String source) {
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
        // Reflection prints every field as name=value without the class name, for example
        // [code=E1,description=Bad,message=Oops,source=api].
        return ToStringBuilder.reflectionToString(this, ToStringStyle.NO_CLASS_NAME_STYLE);
    }
}
