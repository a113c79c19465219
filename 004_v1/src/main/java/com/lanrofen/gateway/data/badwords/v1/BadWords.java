/*
 * Carries a list of word strings that Jackson builds from a JSON object's badWords property,
 * ignoring any other properties.
 */
package com.lanrofen.gateway.data.badwords.v1;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Holds bad words.
 */
@JsonIgnoreProperties( ignoreUnknown=true )
public class BadWords extends BaseJacksonSerializable
{
    public static final String DATA_GRID_MAP_NAME = "badwords.v1";

    private final List<String> badWords;

    @JsonCreator
    public BadWords( @JsonProperty("badWords")
                     List<String> badWords)
    {
        // Stored as passed, without copying; when the JSON lacks badWords, Jackson passes null
        // here.
        this.badWords = badWords;
    }

    public List<String> getBadWords()
    {
        // Returns the held list instance itself, so any change made through it also shows in this
        // object.
        return this.badWords;
    }
}
