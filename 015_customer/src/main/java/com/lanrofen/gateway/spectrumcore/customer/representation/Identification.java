/*
 * Holds an immutable tax identifier and tax type read from JSON, both kept as strings exactly as
 * received.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Identification extends BaseJacksonSerializable {

    private final String taxIdentifier;
    private final String taxType;

    /**
     * Jackson fills both fields by property name; no format check is applied to the identifier,
     * and an absent property leaves null.
     */
    @JsonCreator
    public Identification(
            @JsonProperty("taxIdentifier")
            String taxIdentifier,
            @JsonProperty("taxType")
            String taxType ) {
        this.taxIdentifier = taxIdentifier;
        this.taxType = taxType;
    }

    public String getTaxIdentifier() {
        return taxIdentifier;
    }

    public String getTaxType() {
        return taxType;
    }

}
