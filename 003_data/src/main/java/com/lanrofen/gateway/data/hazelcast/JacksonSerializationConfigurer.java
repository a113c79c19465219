/*
 * Sets up Hazelcast serialization for Jackson-mapped classes. Callers register root classes first,
 * then configureSerialization builds one mapper from ObjectMapperFactory. It adds a
 * JacksonSmileSerializer for each registered class and a JacksonSmileNodeSerializer as the global
 * serializer. Classes registered after configureSerialization has run are not added to that
 * config.
 */
package com.lanrofen.gateway.data.hazelcast;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.data.common.ObjectMapperFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.config.GlobalSerializerConfig;
import com.hazelcast.config.SerializationConfig;
import com.hazelcast.config.SerializerConfig;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

public class JacksonSerializationConfigurer {

    private static final Logger LOGGER = Logger.getLogger(JacksonSerializationConfigurer.class.getName());

    /**
     * Insertion-ordered set: a class registered twice is added once, and serializer configs follow
     * registration order.
     */
    private Set<Class<? extends BaseJacksonSerializable>> mapRootClasses = new LinkedHashSet<>();

    public void registerMapRootClass(Class<? extends BaseJacksonSerializable> mapRootClass) {
        mapRootClasses.add(mapRootClass);
    }

    public void configureSerialization(SerializationConfig serializationConfig) {
        ObjectMapper objectMapper = ObjectMapperFactory.createSmileMapper();

        for(Class<? extends BaseJacksonSerializable> mapRootClass:mapRootClasses) {
            serializationConfig.addSerializerConfig(configureSerializer(mapRootClass, objectMapper));
        }

        // With Java serialization not overridden, types Hazelcast serializes with Java
        // serialization keep using it; the global serializer covers types with no other
        // serializer.
        GlobalSerializerConfig globalSerializerConfig = new GlobalSerializerConfig()
                .setImplementation(new JacksonSmileNodeSerializer(objectMapper))
                .setOverrideJavaSerialization(false);

        serializationConfig.setGlobalSerializerConfig(globalSerializerConfig);
    }

    private <T extends BaseJacksonSerializable> SerializerConfig configureSerializer(Class<T> mapRootClass, ObjectMapper objectMapper) {
        // The ID is derived from the class name, so every member registering the same class
        // computes the same ID without a shared table.
        int typeId = Math.abs(mapRootClass.getName().hashCode());
        LOGGER.info("Adding Hazelcast serializer for "+mapRootClass.getName()+" with TypeID "+typeId);
        return new SerializerConfig().setImplementation(new JacksonSmileSerializer<>(
                typeId, mapRootClass, objectMapper))
                .setTypeClass(mapRootClass);
    }
}
