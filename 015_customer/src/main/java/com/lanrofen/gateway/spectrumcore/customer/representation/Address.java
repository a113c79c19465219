/*
 * Carries one customer address between the back end's JSON and Java. Jackson fills the six string
 * fields once, through the annotated constructor, and the getters return them unchanged, so an
 * instance never changes after it is built.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Immutable customer address built by Jackson, with the statement code of the bills sent to it.
 * Parts are kept as received and stay null when absent from the JSON.
 */
public class Address extends BaseJacksonSerializable {

    private final String statementCode;
    private final String line1;
    private final String line2;
    private final String city;
    private final String state;
    private final String postalCode;

    /**
     * Jackson binds each parameter by the name in its annotation, not by the Java parameter name.
     * Changing one of these strings stops that part from being read out of existing bodies.
     */
    @JsonCreator
    public Address(
            @JsonProperty("statementCode")
            String statementCode,
            @JsonProperty("line1")
            String line1,
            @JsonProperty("line2")
            String line2,
            @JsonProperty("city")
            String city,
            @JsonProperty("state")
            String state,
            @JsonProperty("postalCode")
            String postalCode ) {
        this.statementCode = statementCode;
        this.line1 = line1;
        this.line2 = line2;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
    }

    public String getStatementCode() {
        return statementCode;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

}
