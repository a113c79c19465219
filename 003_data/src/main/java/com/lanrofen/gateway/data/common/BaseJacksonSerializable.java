package com.lanrofen.gateway.data.common;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all classes that are to be JSON serializable with Jackson.
 * Properties without a matching field are kept and written back out.
 */
public abstract class BaseJacksonSerializable {

    /**
     * Filled by the any-setter on read and emitted by the any-getter on write, so unknown
     * properties survive a round trip. HashMap order may differ.
     */
    private Map<String, Object> otherData = new HashMap<String, Object>();

    @JsonAnyGetter
    private Map<String, Object> otherData() {
        return otherData;
    }

    @JsonAnySetter
    private void setOtherValue(String name, Object value) {
        otherData.put(name, value);
    }
}
