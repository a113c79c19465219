/*
 * Converts a list of response objects to a Jackson tree for caching, and back again. serialize
 * turns the whole list into a single JsonNode. deserialize reads that node back into a List of the
 * element class given to the constructor.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.serialization;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.data.common.ObjectMapperFactory;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ResponseSerializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.util.List;

public class JsonNodeListResponseSerializer<O extends BaseJacksonSerializable> implements ResponseSerializer<List<O>> {
    private final ObjectMapper objectMapper = ObjectMapperFactory.createSmileMapper();
    private final ObjectReader objectListReader;

    public JsonNodeListResponseSerializer(Class<O> responseClass) {
        // Built once here for List of responseClass and reused for every deserialize call.
        this.objectListReader = objectMapper.readerForListOf(responseClass);
    }

    @Override
    public Object serialize(List<O> response) {
        return objectMapper.valueToTree(response);
    }

    @Override
    public List<O> deserialize(Object cachedResponse) {
        try {
            // The cached value must be a JsonNode, or the cast throws ClassCastException before
            // Jackson runs. Mapping failures arrive as IOException and are rewrapped.
            return objectListReader.readValue((JsonNode) cachedResponse);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to deserialize cached response as JSON array", e);
        }
    }
}
