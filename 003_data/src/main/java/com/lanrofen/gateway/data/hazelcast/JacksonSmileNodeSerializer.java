/*
 * Hazelcast stream serializer for Jackson JsonNode trees. write encodes the tree with the supplied
 * mapper into one length-prefixed byte array, and read parses that array back into a tree.
 */
package com.lanrofen.gateway.data.hazelcast;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.StreamSerializer;

import java.io.IOException;

class JacksonSmileNodeSerializer implements StreamSerializer<JsonNode> {

    private final ObjectMapper objectMapper;

    public JacksonSmileNodeSerializer(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public int getTypeId() {
        // This fixed ID is written by Hazelcast ahead of the payload, and it selects this
        // serializer when reading.
        return 42;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void write(ObjectDataOutput out, JsonNode object) throws IOException {
        byte[] smileData = objectMapper.writeValueAsBytes(object);
        out.writeByteArray(smileData);
    }

    @Override
    public JsonNode read(ObjectDataInput in) throws IOException {
        byte[] smileData = in.readByteArray();
        return objectMapper.readTree(smileData);
    }
}
