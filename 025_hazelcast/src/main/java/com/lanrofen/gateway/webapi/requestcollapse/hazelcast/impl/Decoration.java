/*
 * Wraps a target function so concurrent requests with the same generated key share one invocation.
 * Each apply locks the key's map entry, returns the cached value or exception if one exists, and
 * otherwise invokes the target and stores its outcome with the configured time-to-live before
 * unlocking. Hazelcast offline or timeout errors during locking or lookup become
 * IllegalStateException and lead to a direct, uncached invocation. Errors while storing or
 * unlocking are only logged. Each apply sets the map, key and timer sample fields that the helper
 * methods then read.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.AbstractKeyGenerator;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ResponseSerializer;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.AbstractSerializableTransactionAwareException;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFailureException;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFalloutException;
import com.hazelcast.client.HazelcastClientOfflineException;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.OperationTimeoutException;
import com.hazelcast.map.IMap;

import io.micrometer.core.instrument.Timer;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Decoration<I, O> implements Function<I, O> {

    private static final Logger LOGGER = LoggerFactory.getLogger(Decoration.class);

    private final Function<I, O> target;
    private final WebApiTransaction webApiTransaction;
    private final RequestConcurrencyProperties properties;
    private final AbstractKeyGenerator<I> keyGenerator;
    private final MapLocker mapLocker;
    private final ResponseSerializer<O> responseSerializer;
    private final MetricsRecorder metricsRecorder;
    private final MapProvider mapProvider;

    /**
     * Set by apply before any helper runs; the helpers read these fields instead of taking them as
     * parameters.
     */
    private IMap map;
    private String requestKey;
    private Timer.Sample sample;

    Decoration(Function<I, O> target, WebApiTransaction webApiTransaction, HazelcastInstance hazelcast,
        RequestConcurrencyProperties properties, AbstractKeyGenerator<I> keyGenerator, MapLocker mapLocker,
        ResponseSerializer<O> responseSerializer, MetricsRecorder metricsRecorder) {

        this.target = target;
        this.webApiTransaction = webApiTransaction;

        this.properties = properties;
        this.mapLocker = mapLocker;
        this.keyGenerator = keyGenerator;
        this.responseSerializer = responseSerializer;
        this.metricsRecorder = metricsRecorder;

        mapProvider = new MapProvider(hazelcast, properties);
    }

    @Override
    public O apply(I request) {

        // Started first so every recorded outcome includes the time spent waiting for the lock and
        // reading the map.
        sample = metricsRecorder.start();

        Result<O> result = null;
        // Tells the catch block whether an IllegalStateException came before the target ran,
        // meaning the cache was unreachable, or from the target itself.
        boolean targetInvoked = false;

        requestKey = keyGenerator.generate(request);

        try {

            map = mapProvider.getReference();

            lockCacheEntry(); // will not lock in the event of a network partition

            Object cachedResult = lookupCachedResult();

            // Null means no entry exists or it has expired, so this caller computes the result
            // while others with the same key wait on the lock.
            if (cachedResult == null) {

                targetInvoked = true;
                result = invokeTargetFunctionAndCacheResult(target, request);

            } else {

                result = wrapCachedResult(cachedResult, webApiTransaction);
            }

        } catch (IllegalStateException e) {

            // An IllegalStateException from or after the target is rethrown, so the fallback does
            // not invoke the target a second time.
            if (targetInvoked) {
                throw e;
            }

            // The cache could not be reached before the target ran, so the target is called
            // directly and nothing is stored.
            result = handleCacheCommunicationError(target, request);

        } finally {

            unlockCacheEntry(); // will not unlock in the event of a network partition
        }

        // Exceptions, fresh or rebuilt from the cache, travel inside Result so they are thrown
        // only after the finally block has released the lock.
        if (result.hasException()) {
            throw result.getException();
        }

        return result.getValue();
    }

    private void lockCacheEntry() {

        debugForRequestKey("Locking Map entry {}");

        try {

            // Both Hazelcast errors become IllegalStateException so that apply treats them as the
            // cache being unavailable.
            mapLocker.lock(map, requestKey);

        } catch (HazelcastClientOfflineException e) {
            LOGGER.warn("Unable to collapse requests for key {} because Hazelcast connection is offline", requestKey);
            throw new IllegalStateException(e);

        } catch (OperationTimeoutException e) {
            LOGGER.warn("Unable to collapse requests because locking Map entry {} timed out", requestKey);
            throw new IllegalStateException(e);
        }
    }

    private Object lookupCachedResult() {

        debugForRequestKey("Getting Map entry {}");

        try {

            return map.get(requestKey);

        } catch (HazelcastClientOfflineException e) {
            LOGGER.warn("Unable to collapse requests for key {} because Hazelcast connection is offline", requestKey);
            throw new IllegalStateException(e);

        } catch (OperationTimeoutException e) {
            LOGGER.warn("Unable to collapse requests because getting Map entry {} timed out", requestKey);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only fallout and failure exceptions are cached; any other runtime exception propagates
     * through apply uncached, so the next request with that key invokes the target again.
     */
    private Result<O> invokeTargetFunctionAndCacheResult(Function<I, O> target, I request) {

        debugForRequestKey("No value exists in Map for entry {}, so invoking target operation");

        try {

            O response = target.apply(request);

            // Stored while the lock is still held, so requests waiting on the same key find this
            // response once they acquire it.
            storeResponseInCache(response);

            metricsRecorder.recordCacheMissWithValue(sample);

            return new Result<>(response);

        } catch (AbstractFalloutException e) {

            ConcurrentRequestFalloutException cacheableException = new ConcurrentRequestFalloutException(e);

            storeExceptionInCache(cacheableException.toSerializable());

            metricsRecorder.recordCacheMissWithException(sample);

            return new Result<>(cacheableException);

        } catch (AbstractFailureException e) {

            ConcurrentRequestFailureException cacheableException = new ConcurrentRequestFailureException(e);

            storeExceptionInCache(cacheableException.toSerializable());

            metricsRecorder.recordCacheMissWithException(sample);

            return new Result<>(cacheableException);
        }
    }

    private void storeResponseInCache(O response) {

        debugForRequestKey("Putting operation response in Map for entry {}");

        try {

            // With the default 10 second success time-to-live this writes an entry that expires
            // after 10000 ms, after which the target runs again.
            map.set(requestKey, responseSerializer.serialize(response),
                properties.getMap().getSuccessTimeToLive().toMillis(), TimeUnit.MILLISECONDS);

        } catch (HazelcastClientOfflineException e) {
            // Store failures are only logged: this caller still gets its response, but later
            // callers will miss the cache.
            LOGGER.warn(
                "Unable to cache successful operation response for Map entry {} because Hazelcast connection is offline",
                requestKey);

        } catch (OperationTimeoutException e) {
            LOGGER.warn("Unable to cache successful operation response because putting Map entry {} timed out",
                requestKey);
        }
    }

    private void storeExceptionInCache(AbstractSerializableTransactionAwareException exception) {

        debugForRequestKey("Putting operation exception in Map for entry {}");

        try {

            // The serializable snapshot is stored, not the exception holding the live transaction.
            map.set(requestKey, exception, properties.getMap().getErrorTimeToLive().toMillis(), TimeUnit.MILLISECONDS);

        } catch (HazelcastClientOfflineException e) {
            LOGGER.warn("Unable to cache operation exception for Map entry " + requestKey
                + " because Hazelcast connection is offline");

        } catch (OperationTimeoutException e) {
            LOGGER.warn("Unable to cache operation exception because putting Map entry " + requestKey + " timed out");
        }
    }

    /**
     * The two exception snapshot types are checked first; anything else is treated as a cached
     * response and handed to the serializer.
     */
    private Result<O> wrapCachedResult(Object cachedResult, WebApiTransaction webApiTransaction) {

        webApiTransaction.addDatum("HzCacheEntry", requestKey);

        if (cachedResult instanceof ConcurrentRequestFalloutException.SerializableFallout) {

            debugForRequestKey("Fallout Exception exists in Map for entry {}, so will throw");

            metricsRecorder.recordCacheHitWithException(sample);

            ConcurrentRequestFalloutException.SerializableFallout cachedException = (ConcurrentRequestFalloutException.SerializableFallout) cachedResult;

            // Records which transaction originally produced the cached exception, so the reused
            // error can be traced back to it.
            webApiTransaction.addDatum("CachedExceptionOriginalTxSelf", cachedException.getTransactionId());

            // Rebuilt against the current transaction so the thrown exception belongs to this
            // request.
            return new Result<>(new ConcurrentRequestFalloutException(cachedException, webApiTransaction));

        } else if (cachedResult instanceof ConcurrentRequestFailureException.SerializableFailure) {

            debugForRequestKey("Failure Exception exists in Map for entry {}, so will throw");

            metricsRecorder.recordCacheHitWithException(sample);

            ConcurrentRequestFailureException.SerializableFailure cachedException = (ConcurrentRequestFailureException.SerializableFailure) cachedResult;

            webApiTransaction.addDatum("CachedExceptionOriginalTxSelf", cachedException.getTransactionId());

            return new Result<>(new ConcurrentRequestFailureException(cachedException, webApiTransaction));

        } else {

            debugForRequestKey("Operation response exists in Map for entry {}, so will return");

            metricsRecorder.recordCacheHitWithValue(sample);

            return new Result<>(responseSerializer.deserialize(cachedResult));
        }
    }

    private void unlockCacheEntry() {

        debugForRequestKey("Unlocking Map entry {}");

        try {

            // Offline or timeout errors here are only logged, leaving the entry possibly locked
            // until any lease on it ends.
            mapLocker.unlock(map, requestKey);

        } catch (HazelcastClientOfflineException e) {
            LOGGER.warn(
                "Unable to unlock Map entry {} because Hazelcast connection is offline, so orphaned locks may exist!",
                requestKey);

        } catch (OperationTimeoutException e) {
            LOGGER.warn("Unlocking Map entry {} timed out so orphaned locks may exist!", requestKey);
        }
    }

    /**
     * Runs the target without lock or cache; a runtime exception is rethrown after the metric is
     * recorded, and nothing is stored either way.
     */
    private Result<O> handleCacheCommunicationError(Function<I, O> target, I request) {

        try {

            O response = target.apply(request);

            metricsRecorder.recordCacheExceptionWithValue(sample);

            return new Result<>(response);

        } catch (RuntimeException e) {

            metricsRecorder.recordCacheExceptionWithException(sample);

            throw e;
        }
    }

    private void debugForRequestKey(String messageFormat) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(messageFormat, requestKey);
        }
    }
}
