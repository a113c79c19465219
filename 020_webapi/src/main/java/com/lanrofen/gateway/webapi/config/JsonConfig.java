/*
 * Keeps a config value as a raw Jackson JsonNode tree taken from the "json" property, so nested
 * structure needs no fixed Java type; reports JSON as its type.
 */
package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class JsonConfig extends ConfigDetail {

    private JsonNode jsonValue;

    @JsonCreator
    public JsonConfig(@JsonProperty("json") JsonNode jsonValue) {
        this.jsonValue = jsonValue;
    }

    public JsonNode getJsonValue() {
        return jsonValue;
    }

    @Override
    public ConfigTypeEnum getType() {
        return ConfigTypeEnum.JSON;
    }
}
