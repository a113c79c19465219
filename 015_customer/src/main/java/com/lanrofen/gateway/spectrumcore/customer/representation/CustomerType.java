/*
 * Carries an immutable customer type decoded from JSON; the annotated constructor is the only
 * place the fields are set, and the four getters return them as stored.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CustomerType extends BaseJacksonSerializable {

    private final String billerCode;
    private final String enterpriseCode;
    private final String description;
    private final String longDescription;

    /**
     * The property names in these annotations are the JSON contract; if one string changes, that
     * JSON field no longer reaches its parameter, and under Jackson's default settings the
     * parameter gets null.
     */
    @JsonCreator
    public CustomerType(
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
