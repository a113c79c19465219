/*
 * Pairs a configuration name with its typed ConfigDetail and adds the domain the setting belongs
 * to; Jackson builds it from the "domain", "name" and "value" properties.
 */
package com.lanrofen.gateway.webapi.config;

import com.lanrofen.gateway.common.NameValuePair;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Extra JSON properties are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Config extends NameValuePair<String, ConfigDetail> {

    private String domain;

    @JsonCreator
    public Config(
            @JsonProperty("domain") String domain,
            @JsonProperty("name") String name,
            @JsonProperty("value") ConfigDetail value
    ) {
        super(name, value);
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}
