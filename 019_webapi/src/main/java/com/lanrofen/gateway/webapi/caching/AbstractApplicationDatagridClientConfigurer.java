package com.lanrofen.gateway.webapi.caching;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.data.common.config.JacksonSerializationConfigurer;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.NearCacheConfig;
import com.hazelcast.config.SerializationConfig;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the behavior common to all applications specific to datagrid client support.
 */
public abstract class AbstractApplicationDatagridClientConfigurer
{
   private static final Logger LOGGER =
      LoggerFactory.getLogger(AbstractApplicationDatagridClientConfigurer.class);
   
   /**
    * One configurer lives for the life of this object, so each call to
    * configureRegisteredSerializers hands it every root class again.
    */
   private JacksonSerializationConfigurer serializationConfigurer = 
      new JacksonSerializationConfigurer();
   
   
   /**
    * Configures this Datagrid instance to use the serializers for the classes supplied by the 
    * {@link #getMapRootClasses()} hook method.
    * 
    * @param serializationConfig the Datagrid configuration to apply
    */
   public void configureRegisteredSerializers(SerializationConfig serializationConfig)
   {
      // A null list throws NullPointerException in the loop below. An empty list registers
      // nothing, but serialization is still configured.
      List<Class<? extends BaseJacksonSerializable>> mapRootClasses = getMapRootClasses();
      
      for (Class<? extends BaseJacksonSerializable> mapRootClass : mapRootClasses)
      {
         this.serializationConfigurer.registerMapRootClass(mapRootClass);
      }
      
      // Runs after every root class is registered so the applied configuration covers all of them.
      this.serializationConfigurer.configureSerialization(serializationConfig);
   }
   
   
   /**
    * Supplies the classes to be registered with Jackson for serialization.
    * 
    * @return The classes to register; the collection must not be null
    */
   protected abstract List<Class<? extends BaseJacksonSerializable>> getMapRootClasses();


   /**
    * Configures this Datagrid instance to use a near cache for maps designated by the return value 
    * of {@link #getNearCacheConfigs()}.
    * 
    * @param config the Datagrid client configuration to apply
    */
   public void configureNearCache(ClientConfig config)
   {
      // A null list throws NullPointerException. Each config is added to the client config under
      // the map name it carries.
      List<NearCacheConfig> nearCacheConfigs = getNearCacheConfigs();
      for (NearCacheConfig nearCacheConfig : nearCacheConfigs)
      {
         LOGGER.info("Configuring Hazelcast near cache for map: {}", nearCacheConfig.getName());
         config.addNearCacheConfig(nearCacheConfig);
      }
   }
   
   
   /**
    * Supplies near-cache configurations for all map to be cached locally.  The base implementation
    * returns an empty list.  
    * 
    * @return The configurations for local near-cache maps; the collection must not be null
    */
   protected List<NearCacheConfig> getNearCacheConfigs()
   {
      // A fresh mutable list each call, so an override may build on super's result without
      // touching shared state.
      return new ArrayList<>();
   }
}
