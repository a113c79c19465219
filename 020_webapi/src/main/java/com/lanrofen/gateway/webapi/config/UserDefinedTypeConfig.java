/*
 * Describes a composite setting made of a provider class name and named ConfigAdapter components,
 * read from "provider" and "components", and reports UserDefinedType as its type.
 */
package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserDefinedTypeConfig extends ConfigDetail {

    private String providerClassName;

    /**
     * The constructor replaces this empty LinkedHashMap with whatever it receives, so components
     * is null when the JSON omits the property.
     */
    private Map<String, ConfigAdapter<?>> components = new LinkedHashMap<>();

    @JsonCreator
    @SuppressWarnings("unchecked")
    public UserDefinedTypeConfig(
            @JsonProperty("provider") String providerClassName,
            @JsonProperty("components") Map<String, ConfigAdapter<?>> components
    ) {
        this.providerClassName = providerClassName;
        this.components = components;
    }

    public String getProviderClassName() {
        return providerClassName;
    }

    public Map<String, ConfigAdapter<?>> getComponents() {
        return components;
    }

    @Override
    public ConfigTypeEnum getType() {
        return ConfigTypeEnum.UserDefinedType;
    }
}
