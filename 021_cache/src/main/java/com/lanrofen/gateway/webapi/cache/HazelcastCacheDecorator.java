package com.lanrofen.gateway.webapi.cache;

import com.lanrofen.gateway.webapi.core.CacheDecorator;
import com.hazelcast.client.HazelcastClientNotActiveException;
import com.hazelcast.client.HazelcastClientOfflineException;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceNotActiveException;
import com.hazelcast.map.IMap;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A decorator over a Hazelcast map that handles all of the exceptions that can occur during operations.
 */
public class HazelcastCacheDecorator<K, V> implements CacheDecorator<K, V> {

    private static final Logger LOGGER = LoggerFactory.getLogger(HazelcastCacheDecorator.class);

    private final HazelcastInstance hazelcast;

    private final String mapName;

    /**
     * Null means entries are set without a TTL, which leaves expiry to the map's own
     * configuration.
     */
    private final Duration timeToLive;

    /**
     * Constructor; items put into the map will not expire.
     *
     * @param hazelcast
     *            the Hazelcast instance to use
     * @param mapName
     *            the name of the Map to put items into
     */
    public HazelcastCacheDecorator(final HazelcastInstance hazelcast, final String mapName) {
        this(hazelcast, mapName, null);
    }

    /**
     * Constructor.
     *
     * @param hazelcast
     *            the Hazelcast instance to use
     * @param mapName
     *            the name of the Map to put items into
     * @param timeToLive
     *            the time to live for items in the map, or <code>null</code> if items should never expire
     */
    public HazelcastCacheDecorator(final HazelcastInstance hazelcast, final String mapName, final Duration timeToLive) {
        this.hazelcast = hazelcast;
        this.mapName = mapName;
        this.timeToLive = timeToLive;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrofen.gateway.webapi.core.CacheDecorator#get(java.lang.Object)
     */
    @Override
    public V get(final K key) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Getting Map entry {}", key);
        }
        try {
            final IMap map = getMap(key);
            // The cast is unchecked; a stored value of another type fails at the caller, not here.
            return (V) map.get(key);
        } catch (final HazelcastClientOfflineException e) {
            LOGGER.warn("Unable to retrieve '{}' Map entry for key {} because Hazelcast connection is offline", mapName, key);
            // Any failure reads as a cache miss, so callers cannot tell it from an absent key.
            return null;
        } catch (final RuntimeException e) {
            LOGGER.warn("Unable to retrieve '{}' Map entry for key {} because of unexpected error {}: {}", mapName, key,
                    e.getClass().getName(), e.getMessage());
            return null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrofen.gateway.webapi.core.CacheDecorator#set(java.lang.Object, java.lang.Object)
     */
    @Override
    public void set(final K key, final V value) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting value in Map for entry {}", key);
        }
        try {
            // Failures are logged and swallowed; a lost write only costs a later miss.
            final IMap map = getMap(key);

            if (timeToLive == null) {
                map.set(key, value);
            } else {
                // The TTL is passed in milliseconds so that fractional seconds are kept.
                map.set(key, value, timeToLive.toMillis(), TimeUnit.MILLISECONDS);
            }
        } catch (final HazelcastClientOfflineException e) {
            LOGGER.warn("Unable to set value of '{}' Map entry for key {} because Hazelcast connection is offline", mapName, key);
        } catch (final RuntimeException e) {
            LOGGER.warn("Unable to set value of '{}' Map entry for key {} because of unexpected error {}: {}", mapName, key,
                    e.getClass().getName(), e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lanrofen.gateway.webapi.core.CacheDecorator#remove(java.lang.Object)
     */
    @Override
    public void remove(final K key) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Removing Map entry {}", key);
        }
        try {
            final IMap map = getMap(key);
            // Unlike remove, delete does not return the old value.
            map.delete(key);
        } catch (final HazelcastClientOfflineException e) {
            LOGGER.warn("Unable to remove '{}' Map entry for key {} because Hazelcast connection is offline", mapName, key);
        } catch (final RuntimeException e) {
            LOGGER.warn("Unable to remove '{}' Map entry for key {} because of unexpected error {}: {}", mapName, key,
                    e.getClass().getName(), e.getMessage());
        }
    }

    /**
     * Returns a reference to the Map.
     *
     * @param key
     *            the current key of an operation
     * @return the Map requested
     * @throws IllegalStateException
     *             if the map could not retrieved because the Hazelcast client is in an invalid state
     */
    private IMap getMap(final K key) {
        // Not-connected failures are rethrown as IllegalStateException, so callers log them under
        // the unexpected-error branch rather than the offline one.
        try {
            return hazelcast.getMap(mapName);
        } catch (final HazelcastClientOfflineException | HazelcastClientNotActiveException
                | HazelcastInstanceNotActiveException e) {
            LOGGER.warn("Unable to get reference to '{}' Map for operation with key {} because application is not connected to "
                    + "Hazelcast: {}", mapName, key, e.getMessage());
            throw new IllegalStateException(e);
        }
    }

}
