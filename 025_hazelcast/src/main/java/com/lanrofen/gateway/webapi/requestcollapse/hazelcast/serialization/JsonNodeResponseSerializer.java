/*
 * Converts a single response object to a Jackson JsonNode tree for caching. It reads the tree back
 * into the response class given to the constructor.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.serialization;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.data.common.ObjectMapperFactory;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ResponseSerializer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonNodeResponseSerializer<O extends BaseJacksonSerializable> implements ResponseSerializer<O> {
    private final ObjectMapper objectMapper = ObjectMapperFactory.createSmileMapper();
    /**
     * The target type for treeToValue. It has to be passed in because O is erased at runtime.
     */
    private final Class<O> responseClass;

    public JsonNodeResponseSerializer(Class<O> responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    public Object serialize(O response) {
        return objectMapper.valueToTree(response);
    }

    @Override
    public O deserialize(Object cachedResponse) {
        try {
            // A cached value that is not a JsonNode fails the cast with ClassCastException. A tree
            // that does not fit responseClass is rewrapped as IllegalArgumentException.
            return objectMapper.treeToValue((JsonNode) cachedResponse, responseClass);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unable to deserialize cached response as JSON", e);
        }
    }
}
