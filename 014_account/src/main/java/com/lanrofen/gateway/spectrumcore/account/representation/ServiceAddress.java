/*
 * Holds the five text parts of the address where service is provided, as an immutable value that
 * Jackson builds through the annotated constructor and callers read back through the getters; it
 * has the same parts as the bill-to address but is a separate type.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The address where the account's service is provided. Parts are kept as received; any part missing
 * from the JSON stays null.
 */
public class ServiceAddress extends BaseJacksonSerializable{

    private final String line1;
    private final String line2;
    private final String city;
    private final String state;
    private final String postalCode;

    @JsonCreator
    public ServiceAddress(
            @JsonProperty("line1") String line1,
            @JsonProperty("line2") String line2,
            @JsonProperty("city") String city,
            @JsonProperty("state") String state,
            @JsonProperty("postalCode") String postalCode) {
        this.line1 = line1;
        this.line2 = line2;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
    }

    public String getLine1() {return line1;}
    public String getLine2() {return line2;}
    public String getCity() {return city;}
    public String getState() {return state;}
    public String getPostalCode() {return postalCode;}
}
