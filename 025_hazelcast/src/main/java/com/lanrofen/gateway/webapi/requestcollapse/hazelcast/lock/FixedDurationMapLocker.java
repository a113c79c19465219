package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.lock;

import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.hazelcast.client.HazelcastClientOfflineException;
import com.hazelcast.core.OperationTimeoutException;
import com.hazelcast.map.IMap;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locks a Map entry for a fixed amount of time.
 */
public class FixedDurationMapLocker implements MapLocker {
    /**
     * Added to every lease, so a 30 s lease time locks the entry for 31000 ms.
     */
    private static final Duration BUFFER = Duration.ofSeconds(1);
    private static final Logger LOGGER = LoggerFactory.getLogger(FixedDurationMapLocker.class);

    private final Duration leaseTime;

    /**
     * <p>Constructor for FixedDurationMapLocker.</p>
     *
     * @param leaseTime time until the lock expires and is released automatically (a one second buffer is added on top)
     */
    public FixedDurationMapLocker(Duration leaseTime) {
        this.leaseTime = leaseTime;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The entry is locked for the configured lease time plus a one second buffer.
     */
    @Override
    public void lock(IMap map, String requestKey) {
        Duration bufferedLeaseTime = calculateLockLeaseTime();

        if (LOGGER.isDebugEnabled()) LOGGER.debug("Locking Map entry {} for {} ms", requestKey, bufferedLeaseTime.toMillis());
        // The lease makes Hazelcast release the lock after that time even if unlock is never
        // called.
        map.lock(requestKey, bufferedLeaseTime.toMillis(), TimeUnit.MILLISECONDS);
    }

    private Duration calculateLockLeaseTime() {
        return leaseTime.plus(BUFFER);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Falls back to a force unlock if the entry cannot be unlocked normally. Client-offline and
     * operation-timeout errors are rethrown.
     */
    @Override
    public void unlock(IMap map, String requestKey) {
        // A null map means the Map could not be reached; nothing is unlocked and nothing is
        // thrown.
        if (map == null) {
            LOGGER.warn("Unable to unlock Map entry {} because application was unable to connect to the request collapse Map", requestKey);
            return;
        }
        try {
            map.unlock(requestKey);
        } catch (HazelcastClientOfflineException | OperationTimeoutException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.warn("Unable to unlock Map entry {}, so forcing it: {}", requestKey, e);
            try {
                // Releases the lock whoever holds it.
                map.forceUnlock(requestKey);
            } catch (HazelcastClientOfflineException | OperationTimeoutException ef) {
                throw ef;
            } catch (Exception ef) {
                // Past this point the lease expiry is the only thing that frees the entry.
                LOGGER.warn(
                    "Unable to force unlock Map entry {}. If it doesn't expire within the  lease time ({} ms) contact support to bounce the owning Hazelcast cluster member: {}", requestKey, calculateLockLeaseTime().toMillis(), ef
                );
            }
        }
    }
}
