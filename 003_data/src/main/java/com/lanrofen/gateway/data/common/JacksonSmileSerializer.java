/*
 * Connects Jackson to Hazelcast stream serialization: write encodes an object with the injected
 * ObjectMapper and writes the bytes as one byte array, and read takes that array back and decodes
 * it. The type id given at construction identifies this serializer to Hazelcast.
 */
package com.lanrofen.gateway.data.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.nio.ObjectDataInput;
import com.hazelcast.nio.ObjectDataOutput;
import com.hazelcast.nio.serialization.StreamSerializer;

import java.io.IOException;

public class JacksonSmileSerializer<T extends BaseJacksonSerializable> implements StreamSerializer<T> {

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
		return this.typeId;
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
		byte[] inputData = in.readByteArray();
		// Decoding targets the class fixed at construction, not the runtime class of the written
		// object, so the same mapper and class must be used on both sides.
		return objectMapper.readValue(inputData, this.jacksonAnnotatedClass);
	}

}
