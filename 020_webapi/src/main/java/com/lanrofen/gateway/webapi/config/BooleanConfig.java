/*
 * Holds one boolean setting, read from the JSON property "boolean", and reports the Boolean config
 * type so callers can check getType before reading the value.
 */
package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BooleanConfig extends ConfigDetail {

    protected Boolean booleanValue;

    @JsonCreator
    public BooleanConfig(@JsonProperty("boolean") Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    public Boolean getBooleanValue() {
        return booleanValue;
    }

    @Override
    public ConfigTypeEnum getType() {
        return ConfigTypeEnum.Boolean;
    }

}
