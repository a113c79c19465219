/*
 * Collects classes to be stored through Jackson and, when configureSerialization runs, adds one
 * Hazelcast serializer config per class to the given SerializationConfig. Classes must be
 * registered before that call, because later registrations are not added to a config that was
 * already filled. All serializers from one call share a single mapper from ObjectMapperFactory.
 */
package com.lanrofen.gateway.data.common.config;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.data.common.JacksonSmileSerializer;
import com.lanrofen.gateway.data.common.ObjectMapperFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.config.SerializationConfig;
import com.hazelcast.config.SerializerConfig;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

public class JacksonSerializationConfigurer {

  private static final Logger LOGGER = Logger.getLogger(JacksonSerializationConfigurer.class.getName());

  /**
   * This set keeps insertion order, so a class registered twice gets one entry and serializers are
   * added in registration order.
   */
  private Set<Class<? extends BaseJacksonSerializable>> mapRootClasses = new LinkedHashSet<>();

  public void registerMapRootClass(Class<? extends BaseJacksonSerializable> mapRootClass) {
    mapRootClasses.add(mapRootClass);
  }

  public void configureSerialization(SerializationConfig serializationConfig) {

    ObjectMapper objectMapper = ObjectMapperFactory.createSmileMapper();
    
    for(Class<? extends BaseJacksonSerializable> mapRootClass : this.mapRootClasses) {
      serializationConfig.addSerializerConfig(configureSerializer(mapRootClass, objectMapper));
    }
  }

  private <T extends BaseJacksonSerializable> SerializerConfig configureSerializer(Class<T> mapRootClass, ObjectMapper objectMapper) {
    // Type id is derived from the class name
    int typeId = Math.abs(mapRootClass.getName().hashCode());
    LOGGER.info("Adding Hazelcast serializer for " + mapRootClass.getName() + " with TypeID " + typeId);

    // Setting the type class links the serializer to this class, so Hazelcast uses it for
    // instances of that class.
    return new SerializerConfig().setImplementation(new JacksonSmileSerializer<>(typeId, mapRootClass, objectMapper)).setTypeClass(mapRootClass);
  }

}
