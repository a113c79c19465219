/*
 * Holds a plain text setting read from the "string" JSON property and reports String as its type,
 * so callers know to use getStringValue.
 */
package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class StringConfig extends ConfigDetail {

    private String stringValue;

    @JsonCreator
    public StringConfig(@JsonProperty("string") String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    @Override
    public ConfigTypeEnum getType() {
        return ConfigTypeEnum.String;
    }
}
