/*
 * Makes work on one map entry wait its turn across the cluster, using a CP-subsystem semaphore
 * with one permit. The semaphore is looked up by a name built from the map name and the request
 * key. lock and unlock must get the same map and key so that both resolve the same semaphore. lock
 * blocks until the permit is free, and unlock hands it back.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.lock;

import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.cp.ISemaphore;
import com.hazelcast.map.IMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locks a Map entry using a Hazelcast {@link ISemaphore} from the CP subsystem, named after the
 * Map and the request key.
 */
public class SemaphoreMapLocker implements MapLocker {
    private static final Logger LOGGER = LoggerFactory.getLogger(SemaphoreMapLocker.class);
    /**
     * This is where the CP subsystem comes from. Each lock and unlock fetches the semaphore from
     * it by name instead of keeping a reference between calls.
     */
    private final HazelcastInstance hazelcast;

    public SemaphoreMapLocker(HazelcastInstance hazelcast) {
        this.hazelcast = hazelcast;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Blocks until the semaphore's single permit is acquired.
     */
    @Override
    public void lock(IMap map, String requestKey) {
        String semaphoreName = createSemaphoreName(map, requestKey);
        if (LOGGER.isDebugEnabled()) LOGGER.debug("Attempting to acquire a semaphore with name '{}'", semaphoreName);

        // Initialise the semaphore with a single permit
        ISemaphore semaphore = hazelcast.getCPSubsystem().getSemaphore(semaphoreName);
        // init only sets the permit count when the semaphore has not been initialised yet. Calling
        // it on every lock therefore leaves a held or waited-on semaphore's current count
        // unchanged.
        semaphore.init(1);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                    "Semaphore '{}' has {} available permits",
                    semaphore.getName(),
                    semaphore.availablePermits());
        }
        try {
            // Waits with no timeout until a permit frees. An interrupt while waiting is logged and
            // rethrown as an IllegalStateException that wraps the InterruptedException.
            semaphore.acquire();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(
                        "Acquired semaphore '{}' which now has {} available permits",
                        semaphore.getName(),
                        semaphore.availablePermits());
            }
        } catch (InterruptedException e) {
            LOGGER.warn("Unable to acquire a semaphore with name '{}'", semaphoreName);
            throw new IllegalStateException(e);
        }
    }

    private String createSemaphoreName(IMap map, String requestKey) {
        // For example, map "responses" and key "abc" give "responses___abc". lock and unlock both
        // call this, so they agree on the name.
        return map.getName() + "___" + requestKey;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Releases a permit of the semaphore for this entry.
     */
    @Override
    public void unlock(IMap map, String requestKey) {
        String semaphoreName = createSemaphoreName(map, requestKey);
        if (LOGGER.isDebugEnabled()) LOGGER.debug("Releasing a semaphore with name '{}'", semaphoreName);
        ISemaphore semaphore = hazelcast.getCPSubsystem().getSemaphore(semaphoreName);
        // Adds one permit back, which lets one acquire blocked in lock for the same name proceed.
        semaphore.release();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                    "Released semaphore '{}' which now has {} available permits",
                    semaphore.getName(),
                    semaphore.availablePermits());
        }
    }
}
