package com.lanrofen.gateway.spectrumcore.customer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Immutable phone entry built by Jackson: the number and its type, e.g. "Home" or "Business". The
 * type names the phone in updates and deletes; missing properties stay null.
 */
public class Phone extends BaseJacksonSerializable {

    private final String number;
    private final String type;

    @JsonCreator
    public Phone(
            @JsonProperty("number")
            String number,
            @JsonProperty("type")
            String type ) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

}
