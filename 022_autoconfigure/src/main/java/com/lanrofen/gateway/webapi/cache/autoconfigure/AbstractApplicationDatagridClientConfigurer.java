/*
 * Lets a subclass supply Jackson map root classes and near-cache settings for a Hazelcast client
 * through two overridable hooks. configureRegisteredSerializers passes each root class to one
 * shared JacksonSerializationConfigurer and then applies that configurer to a SerializationConfig.
 * configureNearCache adds each returned near-cache config to a ClientConfig. Both hooks default to
 * empty lists, so a subclass that overrides neither adds nothing.
 */
package com.lanrofen.gateway.webapi.cache.autoconfigure;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.data.hazelcast.JacksonSerializationConfigurer;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.NearCacheConfig;
import com.hazelcast.config.SerializationConfig;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractApplicationDatagridClientConfigurer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractApplicationDatagridClientConfigurer.class);

    private JacksonSerializationConfigurer serializationConfigurer = new JacksonSerializationConfigurer();

    public void configureRegisteredSerializers(SerializationConfig serializationConfig) {
        Collection<Class<? extends BaseJacksonSerializable>> mapRootClasses = getMapRootClasses();
        for (Class<? extends BaseJacksonSerializable> mapRootClass : mapRootClasses) {
            serializationConfigurer.registerMapRootClass(mapRootClass);
        }
        // This runs after the loop, so every class from getMapRootClasses is registered before the
        // configurer is applied. It still runs when the list is empty.
        serializationConfigurer.configureSerialization(serializationConfig);
    }

    protected Collection<Class<? extends BaseJacksonSerializable>> getMapRootClasses() {
        return new ArrayList<>();
    }

    public void configureNearCache(ClientConfig config) {
        Collection<NearCacheConfig> nearCacheConfigs = getNearCacheConfigs();
        for (NearCacheConfig nearCacheConfig : nearCacheConfigs) {
            LOGGER.info("Configuring Hazelcast near cache for map: {}", nearCacheConfig.getName());
            config.addNearCacheConfig(nearCacheConfig);
        }
    }

    /**
     * The default is an empty list, so configureNearCache adds no near caches and logs nothing
     * unless a subclass overrides this.
     */
    protected Collection<NearCacheConfig> getNearCacheConfigs() {
        return new ArrayList<>();
    }
}
