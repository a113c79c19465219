/*
 * Carries an immutable customer status read from JSON as a biller code, an enterprise code, a
 * short description and a long description, set once by the creator constructor and exposed
 * through plain getters.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CustomerStatus extends BaseJacksonSerializable {

    private final String billerCode;
    private final String enterpriseCode;
    private final String description;
    private final String longDescription;

    /**
     * Values are matched to JSON property names; none are validated or defaulted here, so a
     * missing property leaves its field null and its getter returns null.
     */
    @JsonCreator
    public CustomerStatus(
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
