/*
 * Jackson-bound group holding one list of string values, taken from the values property by the
 * @JsonCreator constructor and stored as the same list reference.
 */
package com.lanrofen.gateway.data.entityqualifier.v1;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FilterGroup extends BaseJacksonSerializable {

    private List<String> values;

    @JsonCreator
    public FilterGroup(@JsonProperty("values") List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }
}
