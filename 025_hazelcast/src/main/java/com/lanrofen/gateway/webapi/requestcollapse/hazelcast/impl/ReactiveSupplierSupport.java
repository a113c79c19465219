/*
 * Provides the shared per-request steps for reactive suppliers that collapse identical requests
 * through a Hazelcast IMap. The map key is derived once from the request in the constructor, and
 * every map operation uses it. The steps are meant to run in order: lockCacheEntry, then
 * lookupCacheResult, and on error storeExceptionInCache, which unlocks only after its write
 * settles. The mutable sample field is shared state that storeExceptionInCache reads for metrics,
 * but it is not assigned in this class.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.AbstractKeyGenerator;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.AbstractSerializableTransactionAwareException;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFailureException;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFalloutException;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import io.micrometer.core.instrument.Timer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Mono;

abstract class ReactiveSupplierSupport<I,O> {
    /**
     * Uses getClass() rather than a static logger, so log lines carry the concrete subclass name.
     */
    protected final Logger LOGGER = LoggerFactory.getLogger(getClass());

    protected final WebApiTransaction webApiTransaction;
    protected final RequestConcurrencyProperties properties;
    protected final MapLocker mapLocker;
    protected final MetricsRecorder metricsRecorder;
    protected final String requestKey;
    protected final MapProvider mapProvider;
    /**
     * This field is not final and not set here, so metrics recorded on the error path use whatever
     * value it holds at that time.
     */
    protected Timer.Sample sample;

    ReactiveSupplierSupport(final I request,
                            final WebApiTransaction webApiTransaction,
                            final HazelcastInstance hazelcast,
                            final RequestConcurrencyProperties properties,
                            final AbstractKeyGenerator<I> keyGenerator,
                            final MapLocker mapLocker,
                            final MetricsRecorder metricsRecorder) {
        this.webApiTransaction = webApiTransaction;
        this.mapLocker = mapLocker;
        this.properties = properties;
        this.metricsRecorder = metricsRecorder;
        // The key is generated eagerly, so any exception from the key generator escapes the
        // constructor.
        this.requestKey = keyGenerator.generate(request);
        this.mapProvider = new MapProvider(hazelcast, properties);
    }

    /**
     * @param map    the Hazelcast map instance to lock the part with requestKey
     * @return Resolves when lock is obtained in our "managed" manner
     */
    protected Mono<? extends IMap> lockCacheEntry(final IMap map) {
        // The lock is taken synchronously when this method is called, not when the Mono is
        // subscribed. A failure is logged and swallowed, and the map is still emitted, so
        // processing continues without the lock.
        try {
            mapLocker.lock(map, requestKey);
        } catch (RuntimeException e) {
            LOGGER.warn("Unable to lock Map entry for " + requestKey + ", reverting to CACHE mode", e);
        }

        return Mono.just(map);
    }

    @SuppressWarnings("unchecked")
    protected Mono<?> lookupCacheResult(final IMap map) {
        debugForRequestKey("Getting Map entry {} asynchronously");
        // The supplier form defers getAsync until subscription. A missing entry completes the
        // future with null, which Reactor turns into an empty Mono.
        return Mono.fromCompletionStage(() -> map.getAsync(requestKey));
    }

    protected void storeExceptionInCache(final IMap map, final Throwable e) {
        final CompletableFuture future;
        // Only fallout and failure exceptions are cached, each wrapped and converted to its
        // serializable form. Fallout is tested first, so an exception of both kinds is stored as
        // fallout.
        if (e instanceof AbstractFalloutException) {
            final ConcurrentRequestFalloutException cacheableException = new ConcurrentRequestFalloutException((AbstractFalloutException) e);
            future = storeExceptionInCache(map, cacheableException.toSerializable());
        } else if (e instanceof AbstractFailureException) {
            final ConcurrentRequestFailureException cacheableException = new ConcurrentRequestFailureException((AbstractFailureException) e);
            future = storeExceptionInCache(map, cacheableException.toSerializable());
        } else {
            // Don't store any other throwables, just set future to be completed, then unlock
            future = CompletableFuture.completedFuture("non-Transactional exception");
        }

        // The callback runs whether the write succeeded or failed, on the default async executor.
        // Because unlock follows the write, the error entry is in place before the lock is
        // released.
        future.whenCompleteAsync((t, ex) -> {
            metricsRecorder.recordCacheMissWithException(sample);
            unlockCacheEntry(map);
        });
    }

    protected CompletableFuture storeExceptionInCache(final IMap map, final AbstractSerializableTransactionAwareException exception) {
        debugForRequestKey("Putting operation exception in Map for entry {}");

        // Only exceptions thrown synchronously by setAsync are caught here. A failure inside the
        // returned future still reaches the caller's completion callback.
        try {
            // The error TTL is passed in milliseconds. For example, 1500 ms is stored with a
            // TTL of 1500 milliseconds.
            return map.setAsync(requestKey, exception, properties.getMap().getErrorTimeToLive().toMillis(), TimeUnit.MILLISECONDS).toCompletableFuture();
        } catch (RuntimeException e) {
            LOGGER.warn("Unexpected error occurred storing exception response for {}: {}", requestKey, e.toString());
            return CompletableFuture.completedFuture("Unexpected exception");
        }
    }

    protected void unlockCacheEntry(IMap map) {
        try {
            // An unlock failure is logged, not thrown, so the reactive pipeline is unaffected.
            mapLocker.unlock(map, requestKey);
        } catch (RuntimeException e) {
            LOGGER.warn("Unable to unlock Map entry for " + requestKey + ", so orphaned locks may exist!", e);
        }
    }

    protected void debugForRequestKey(String messageFormat) {
        // Callers must pass a format with exactly one {} placeholder, which receives requestKey.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(messageFormat, requestKey);
        }
    }

}
