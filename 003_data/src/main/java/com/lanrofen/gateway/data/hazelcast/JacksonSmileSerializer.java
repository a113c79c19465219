/*
 * Each instance serializes one registered class. write turns the object into bytes with the shared
 * mapper and writes them as a byte array, and read binds that array back to the stored class.
 * Properties with no matching field pass through BaseJacksonSerializable's catch-all map, so they
 * survive a round trip.
 */
package com.lanrofen.gateway.data.hazelcast;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.StreamSerializer;

import java.io.IOException;

/**
 * Hazelcast StreamSerializer implementation that uses Jackson Smile encoding to convert a registered class to binary
 * and reads it back as that class.
 *
 */
public class JacksonSmileSerializer<T extends BaseJacksonSerializable> implements StreamSerializer<T>{

    private int typeId;
    private Class<T> jacksonAnnotatedClass;
    private ObjectMapper objectMapper;

    public JacksonSmileSerializer(int typeId, Class<T> jacksonAnnotatedClass, ObjectMapper objectMapper) {
        this.typeId = typeId;
        this.jacksonAnnotatedClass = jacksonAnnotatedClass;
        this.objectMapper = objectMapper;
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void write(ObjectDataOutput out, T object) throws IOException {
        byte[] smileData = objectMapper.writeValueAsBytes(object);
        out.writeByteArray(smileData);
    }

    @Override
    public T read(ObjectDataInput in) throws IOException {
        byte[] smileData = in.readByteArray();
        // Binding to the stored class, not to a tree, makes read return the registered type; the
        // writing and reading members must use the same type ID.
        return objectMapper.readValue(smileData, jacksonAnnotatedClass);
    }
}
