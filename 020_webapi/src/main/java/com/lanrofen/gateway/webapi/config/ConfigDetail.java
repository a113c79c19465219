package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;

/**
 * The value of a Config. Each kind is read from its own JSON field, so the first field of the value
 * that names a kind picks the subclass, e.g. {"string": "x"} gives a StringConfig.
 */
public abstract class ConfigDetail {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static final Map<String, Class<? extends ConfigDetail>> TYPES_BY_FIELD = Map.of(
            "number", NumberConfig.class,
            "string", StringConfig.class,
            "boolean", BooleanConfig.class,
            "json", JsonConfig.class,
            "endpoint", EndpointConfig.class,
            "commandName", HystrixConfig.class,
            "provider", UserDefinedTypeConfig.class);

    public abstract ConfigTypeEnum getType();

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ConfigDetail fromValue(ObjectNode value) throws JsonProcessingException {
        for (Iterator<String> fieldNames = value.fieldNames(); fieldNames.hasNext(); ) {
            Class<? extends ConfigDetail> type = TYPES_BY_FIELD.get(fieldNames.next());
            if (type != null) {
                return OBJECT_MAPPER.treeToValue(value, type);
            }
        }
        throw new IllegalArgumentException("No config kind is named in " + value);
    }
}
