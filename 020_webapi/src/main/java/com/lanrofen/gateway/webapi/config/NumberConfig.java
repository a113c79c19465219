/*
 * Holds a numeric setting from the "number" property as a BigDecimal, which keeps the exact
 * decimal digits instead of rounding through double; reports Number as its type.
 */
package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class NumberConfig extends ConfigDetail {

    private BigDecimal numberValue;

    @JsonCreator
    public NumberConfig(@JsonProperty("number") BigDecimal numberValue) {
        this.numberValue = numberValue;
    }

    public BigDecimal getNumberValue() {
        return numberValue;
    }

    @Override
    public ConfigTypeEnum getType() {
        return ConfigTypeEnum.Number;
    }

}
