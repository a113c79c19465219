/*
 * Immutable pairing of a coded restriction type with a string indicator, read by Jackson from the
 * "type" and "indicator" keys.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Restriction extends BaseJacksonSerializable{

    private final CodeDescription type;
    /**
     * Held as the raw string received; its allowed values are not checked here.
     */
    private final String indicator;

    @JsonCreator
    public Restriction(
            @JsonProperty("type") CodeDescription type,
            @JsonProperty("indicator") String indicator) {
        this.type = type;
        this.indicator = indicator;
    }

    public CodeDescription getType() {return type;}
    public String getIndicator() {return indicator;}
}
