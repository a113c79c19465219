/*
 * Serves a single-value response from a shared Hazelcast map entry, or lets the live operation run
 * and caches its outcome. get() locks the request key's entry, looks it up, and returns the stored
 * value or rethrows a stored failure, unlocking on that hit. augment() wraps the live operation to
 * store its value or error, and unlocks by itself when the operation completes empty. The timer
 * sample started in get() is read by later record calls on both paths.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import static com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl.MetricsRecorder.TX_CACHED_EXCEPTION_TRANSACTION_KEY;
import static com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl.MetricsRecorder.TX_CACHE_HIT_KEY;

import com.lanrofen.gateway.webapi.core.exception.AbstractTransactionAwareException;
import com.lanrofen.gateway.webapi.core.reactive.AugmentedMonoSupplier;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.AbstractKeyGenerator;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ResponseSerializer;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFailureException;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFailureException.SerializableFailure;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFalloutException;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFalloutException.SerializableFallout;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import reactor.core.publisher.Mono;

/**
 * Reactive supplier for Hazelcast Reactor {@link Mono} response flows.
 */
class MonoSupplier<I, O> extends ReactiveSupplierSupport<I, O> implements AugmentedMonoSupplier<O> {
	private final ResponseSerializer<O> responseSerializer;
	
	MonoSupplier(final I request,
					final WebApiTransaction webApiTransaction, 
					final HazelcastInstance hazelcast,
					final RequestConcurrencyProperties properties,
					final AbstractKeyGenerator<I> keyGenerator,
					final MapLocker mapLocker,
					final ResponseSerializer<O> responseSerializer,
					final MetricsRecorder metricsRecorder) {
		super(request, webApiTransaction, hazelcast, properties, keyGenerator, mapLocker, metricsRecorder);
		this.responseSerializer = responseSerializer;
	}

	@Override
	public Mono<O> get() {
		// Deferred so the map reference and the lock are obtained per subscription, and a
		// getReference failure becomes an error handled by onErrorResume.
		return Mono.defer(() -> Mono.just(mapProvider.getReference())
									.flatMap(this::lockCacheEntry)
									.flatMap(this::lookupCacheResult)
									.flatMap(this::wrapCachedResult))
					.onErrorResume(e -> {
						// Transaction-aware errors pass through and then reach doOnError below,
						// which unlocks; other errors are logged, timed as a cache exception and
						// replaced by an empty Mono, which neither unlock hook sees.
						if (e instanceof AbstractTransactionAwareException) {
							return Mono.error((AbstractTransactionAwareException) e);
						}
						LOGGER.warn("Unexpected error occurred retrieving Map entry {}: {}", requestKey, e.toString());
						metricsRecorder.recordCacheExceptionWithException(sample);
						return Mono.empty();
					})
					.doFirst(() -> {
						debugForRequestKey("Starting metrics timer for {}");
						sample = metricsRecorder.start();
					})
					.doOnNext(o -> unlockCacheEntry(mapProvider.getReference()))	// Used when cache hit
					.doOnError(t -> unlockCacheEntry(mapProvider.getReference())); // Used when cache hit results in error
	}
	
	/**
	 * Fallout is tested before failure, and any other map value is deserialized as the response;
	 * unlike the Flux variant, unlocking is left to the hooks in get().
	 */
	private Mono<O> wrapCachedResult(final Object cachedResult) {
		webApiTransaction.addDatum(TX_CACHE_HIT_KEY, requestKey);
		if (cachedResult instanceof SerializableFallout) {
			debugForRequestKey("Fallout Exception exists in Map for entry {}, so will throw");
			metricsRecorder.recordCacheHitWithException(sample);
			final SerializableFallout cachedException = (SerializableFallout) cachedResult;
			webApiTransaction.addDatum(TX_CACHED_EXCEPTION_TRANSACTION_KEY, cachedException.getTransactionId());
			return Mono.error(new ConcurrentRequestFalloutException(cachedException, webApiTransaction));
		} else if (cachedResult instanceof SerializableFailure) {			
			debugForRequestKey("Failure Exception exists in Map for entry {}, so will throw");
			metricsRecorder.recordCacheHitWithException(sample);
			final SerializableFailure cachedException = (SerializableFailure) cachedResult;
			webApiTransaction.addDatum(TX_CACHED_EXCEPTION_TRANSACTION_KEY, cachedException.getTransactionId());
			return Mono.error(new ConcurrentRequestFailureException(cachedException, webApiTransaction));
		} else {
			debugForRequestKey("Operation response exists in Map for entry {}, so will return");
			metricsRecorder.recordCacheHitWithValue(sample);
			return Mono.just(responseSerializer.deserialize(cachedResult));
		}
	}
	
	/**
	 * Errors go to storeExceptionInCache and values to storeResponseInCache, which unlocks after
	 * its put; any RuntimeException while storing is logged so the operation's result is
	 * unchanged.
	 */
	public UnaryOperator<Mono<O>> augment() {
		return operation ->
			operation
				.doOnEach(signal -> {
					try {
						final IMap map = mapProvider.getReference();
						if (signal.hasError()) {
							storeExceptionInCache(map, signal.getThrowable());
						} else if (signal.hasValue()) {
							storeResponseInCache(map, signal.get());
						}
					} catch (RuntimeException e) {
						LOGGER.warn("Unexpected error occurred storing Map entry {}: {}", requestKey, e.toString());
					}
				})
				.switchIfEmpty(Mono.fromRunnable(() -> {
					try {
						metricsRecorder.recordCacheMissWithValue(sample);
						unlockCacheEntry(mapProvider.getReference());
					} catch (RuntimeException e) {
						LOGGER.warn("Unexpected error occurred releasing Map entry {}: {}", requestKey, e.toString());
					}
				}));
	}

	private void storeResponseInCache(IMap map, O response) {
		debugForRequestKey("Putting operation response in Map for entry {}");
		CompletableFuture<?> future = null;
		try {
			// The TTL is passed in milliseconds, so a sub-second success TTL is kept.
			future = map.setAsync(requestKey, 
							 	  responseSerializer.serialize(response),
							 	  properties.getMap().getSuccessTimeToLive().toMillis(),
							 	  TimeUnit.MILLISECONDS)
						.toCompletableFuture();
		} catch (RuntimeException e) {
			// The placeholder future set below lets the callback still time the miss and unlock
			// when serialization or setAsync throws.
			LOGGER.warn("Unexpected error occurred storing successful response for {}: {}", 
						requestKey, e.toString());
			future = CompletableFuture.completedFuture("Unexpected exception"); // ensure async execution proceeds
		}
		future
			.whenCompleteAsync((t, e) -> {
				// Runs after the put whether it succeeded or failed, on the common pool because no
				// executor is given.
				metricsRecorder.recordCacheMissWithValue(sample);
				unlockCacheEntry(map);
			});
	}
}
