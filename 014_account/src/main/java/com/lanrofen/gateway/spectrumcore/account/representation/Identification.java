/*
 * Immutable value built by Jackson from a JSON object with "taxType", "taxIdentifier" and "pin"
 * keys, each mapped directly to a string field with no checks or formatting.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Identification extends BaseJacksonSerializable{

    private final String taxType;
    private final String taxIdentifier;
    private final String pin;

    /**
     * A key missing from the JSON leaves its field null rather than making deserialization fail.
     */
    @JsonCreator
    public Identification(
            @JsonProperty("taxType") String taxType,
            @JsonProperty("taxIdentifier") String taxIdentifier,
            @JsonProperty("pin") String pin){
        this.taxType = taxType;
        this.taxIdentifier = taxIdentifier;
        this.pin = pin;

    }

    public String getTaxType(){return taxType;}
    public String getTaxIdentifier(){return taxIdentifier;}
    public String getPin(){return pin;}
}
