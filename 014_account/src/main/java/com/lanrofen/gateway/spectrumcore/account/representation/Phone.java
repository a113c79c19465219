package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A phone number of the account with its type, e.g. "Home" or "Business", both kept as received.
 */
public class Phone extends BaseJacksonSerializable{

    private final String number;
    private final String type;

    @JsonCreator
    public Phone(
            @JsonProperty("number") String number,
            @JsonProperty("type") String type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {return number;}
    public String getType() {return type;}
}
