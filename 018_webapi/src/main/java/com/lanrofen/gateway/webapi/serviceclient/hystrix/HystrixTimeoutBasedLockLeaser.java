/*
 * Implements the map locking contract with Hazelcast locks whose lease runs for the Hystrix
 * execution timeout plus a fixed buffer. Each lock expires on its own even if it is never
 * released. Unlocking first tries a normal unlock, falls back to a forced unlock, and only logs if
 * both fail.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.webapi.serviceclient.MapLocker;
import com.hazelcast.map.IMap;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lock entries based on the time-out for the Hystrix command.
 */
public class HystrixTimeoutBasedLockLeaser implements MapLocker {
    /**
     * Added to the Hystrix timeout; for a 2000 ms timeout the lease is 3000 ms.
     */
    private static final int BUFFER_IN_MILLISECONDS = 1000;
    private static final Logger LOGGER = LoggerFactory.getLogger(HystrixTimeoutBasedLockLeaser.class);

    private int hystrixTimeoutInMilliseconds;

    public HystrixTimeoutBasedLockLeaser(Integer hystrixTimeoutInMilliseconds) {
        this.hystrixTimeoutInMilliseconds = hystrixTimeoutInMilliseconds;
    }

    @Override
    public void lock(IMap map, String requestKey) {
        // The lock is leased for the timeout of the Hystrix Command plus a buffer, so it expires on its own
        // some time after the command has timed out.
        int leaseTime = calculateLockLeaseTime();
        log("Locking map entry: " + requestKey + " for " + leaseTime + " ms");
        // Hazelcast releases the lock by itself once the lease time passes.
        map.lock(requestKey, leaseTime, TimeUnit.MILLISECONDS);
    }

    private int calculateLockLeaseTime() {
        return this.hystrixTimeoutInMilliseconds + BUFFER_IN_MILLISECONDS;
    }

    @Override
    public void unlock(IMap map, String requestKey) {
        log("Unlocking map entry: " + requestKey);
        try {
            // A normal unlock can throw, for example when the calling thread does not hold the
            // lock or the lease already ran out.
            map.unlock(requestKey);
        } catch (Exception e) {
            LOGGER.warn("Unable to unlock map entry: " + requestKey + ", so forcing it", e);
            try {
                // Releases the lock whoever holds it; if this also fails, the lease expiry is the
                // last way out.
                map.forceUnlock(requestKey);
            } catch (Exception ef) {
                LOGGER.warn("Unable to force unlock map entry: " + requestKey
                        + ". If it doesn't expire within the lease time (" + calculateLockLeaseTime()
                        + " ms) contact support to bounce the owning Hazelcast cluster member", ef);
            }
        }
    }

    private void log(String message) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(message);
        }
    }
}
