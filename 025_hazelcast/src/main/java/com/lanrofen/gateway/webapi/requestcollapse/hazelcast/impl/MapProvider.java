/*
 * Registers a dynamic configuration for the request-collapsing map and hands out references to it
 * by its configured name. provision() sets eviction and backups and only logs when the cluster
 * refuses them. The suppliers call getReference() for each lookup, store and unlock, and it turns
 * loss of the Hazelcast connection into an IllegalStateException.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.hazelcast.client.HazelcastClientNotActiveException;
import com.hazelcast.client.HazelcastClientOfflineException;
import com.hazelcast.config.EvictionConfig;
import com.hazelcast.config.EvictionPolicy;
import com.hazelcast.config.InvalidConfigurationException;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MaxSizePolicy;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceNotActiveException;
import com.hazelcast.map.IMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the Hazelcast {@link IMap} for the use-cases. 
 */
class MapProvider {
	private static final Logger LOGGER = LoggerFactory.getLogger(MapProvider.class);
	private final HazelcastInstance hazelcast;
	private final RequestConcurrencyProperties properties;
	
	MapProvider(final HazelcastInstance hazelcast, 
				final RequestConcurrencyProperties properties) {
		this.hazelcast = hazelcast;
		this.properties = properties;
	}
	
	void provision() {
		final RequestConcurrencyProperties.MapProperties map = properties.getMap();
		final String mapName = map.getName();
		LOGGER.info("Configuring a Hazelcast Map for '{}'", mapName);
		try {
			// Least-recently-used entries are evicted once the map's used heap on a member reaches
			// the configured maximum in whole megabytes; with no synchronous backup and one
			// asynchronous backup, puts do not wait on a backup copy.
			final MapConfig mapConfig = 
				new MapConfig(mapName)
						.setInMemoryFormat(MapConfig.DEFAULT_IN_MEMORY_FORMAT)
						.setEvictionConfig(
								new EvictionConfig().setEvictionPolicy(EvictionPolicy.LRU)
													 .setSize((int) map.getMaximumSize().toMegabytes())
													 .setMaxSizePolicy(MaxSizePolicy.USED_HEAP_SIZE))
						.setAsyncBackupCount(1)
						.setBackupCount(0);
			hazelcast.getConfig().addMapConfig(mapConfig);
		} catch (InvalidConfigurationException e) {
			LOGGER.warn("Local Map configuration for '{}' conflicts with cluster configuration and will be ignored: {}", mapName, e.getMessage());
		} catch (RuntimeException e) {
			LOGGER.warn("Unable to dynamically configure Map:" + mapName, e);
		}
	}
	
	IMap getReference() {
		try {
			return hazelcast.getMap(properties.getMap().getName());
		} catch (HazelcastClientOfflineException | HazelcastClientNotActiveException | HazelcastInstanceNotActiveException e) {
			LOGGER.warn("Unable to get a reference to {} Map because application is not connected to Hazelcast", properties.getMap().getName());
			throw new IllegalStateException(e);
		}
	}
}
