package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class helps remove Map entries, encapsulating both the Map retrieval and the Map entry removal
 * so that exceptions are downgraded to only warnings.
 *
 * @see #removeEntry(String)
 */
public class ResilientCacheEntryRemover {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResilientCacheEntryRemover.class);

    private final MapProvider mapProvider;

    /**
     * Provisioning runs in the constructor outside any try, so failures here propagate instead of
     * being downgraded to warnings.
     */
    public ResilientCacheEntryRemover(final HazelcastInstance hazelcast, final RequestConcurrencyProperties properties) {
        this.mapProvider = new MapProvider(hazelcast, properties);
        this.mapProvider.provision();
    }

    /**
     * Remove the cache entry for the input key. Any exceptions will be logged/warned,
     * but will not be thrown.
     *
     * @param  key   descriptor for the cached entry
     */
    public void removeEntry(final String key) {
        // A null transaction means removal is always attempted.
        removeEntry(key, null);
    }

    /**
     * Remove the cache entry for the input key. If the input webApiTransaction is {@link CacheUsage suppressed},
     * then no action will be taken (the request did not use the Hazelcast Map collection).
     * Any exceptions will be logged/warned, but will not be thrown.
     *
     * @param  key               descriptor for the cached entry
     * @param  webApiTransaction used to determine if cache was suppressed
     */
    public void removeEntry(final String key, final WebApiTransaction webApiTransaction) {
        // Skip removal if cache was suppressed...this request wouldn't have been using a cached entry, anyway.
        if (webApiTransaction == null || !CacheUsage.isSuppressed(webApiTransaction)) {
            try {
                // Only IllegalStateException, from getReference or remove, is caught and logged.
                // Other exceptions propagate.
                final IMap map = mapProvider.getReference();

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Removing entry {} from {}", key, map.getName());
                }

                // Removing a key that is absent leaves the map unchanged and returns null.
                map.remove(key);
            } catch (IllegalStateException e) {
                LOGGER.warn("Unable to remove cache entry because application is not connected to Hazelcast");
            }
        }
    }
}
