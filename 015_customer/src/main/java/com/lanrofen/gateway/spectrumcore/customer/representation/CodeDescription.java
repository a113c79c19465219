/*
 * Holds an immutable code-and-description value read from JSON: the creator-annotated constructor
 * maps the four named properties onto final fields, and the getters return them unchanged.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CodeDescription extends BaseJacksonSerializable {

    private final String billerCode;
    private final String enterpriseCode;
    private final String description;
    private final String longDescription;

    /**
     * Jackson calls this constructor with each property matched by name; under default settings a
     * property absent from the JSON arrives as null, and nothing here checks for it.
     */
    @JsonCreator
    public CodeDescription(
            @JsonProperty("billerCode")
            String billerCode,
            @JsonProperty("enterpriseCode")
            String enterpriseCode,
            @JsonProperty("description")
            String description,
            @JsonProperty("longDescription")
            String longDescription ) {
        this.billerCode = billerCode;
        this.enterpriseCode = enterpriseCode;
        this.description = description;
        this.longDescription = longDescription;
    }

    public String getBillerCode() {
        return billerCode;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public String getDescription() {
        return description;
    }

    public String getLongDescription() {
        return longDescription;
    }

}
