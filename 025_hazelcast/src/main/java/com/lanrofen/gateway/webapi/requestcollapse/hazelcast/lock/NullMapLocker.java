/*
 * Meets the map locker contract without any locking. Both lock and unlock only write a debug
 * message naming the request key, and they never block or touch the map.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.lock;

import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.hazelcast.map.IMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Does not acquire locks.
 */
public class NullMapLocker implements MapLocker {
    private static final Logger LOGGER = LoggerFactory.getLogger(NullMapLocker.class);

    /**
     * {@inheritDoc}
     * <p>
     * Does not acquire locks.
     */
    @Override
    public void lock(IMap map, String requestKey) {
        debug("No locks will be acquired for " + requestKey);
    }

    private void debug(String message) {
        // The isDebugEnabled check skips the logger call when debug is off, but the callers have
        // already concatenated the message string by then.
        if (LOGGER.isDebugEnabled()) LOGGER.debug(message);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Does not release locks.
     */
    @Override
    public void unlock(IMap map, String requestKey) {
        debug("No locks have been acquired or will be released for " + requestKey);
    }
}
