/*
 * Serves a multi-item response from a shared Hazelcast map entry, or lets the live operation run
 * and caches what it emits. get() locks the request key's entry, looks it up, and replays a stored
 * item list or rethrows a stored failure. augment() wraps the live operation so its items are
 * gathered and written as one serialized list on completion, or its error is stored instead. Both
 * paths use the timer sample that get() starts and both call unlockCacheEntry once the outcome is
 * known, so get() has to be subscribed before the augmented operation records anything.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import static com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl.MetricsRecorder.TX_CACHED_EXCEPTION_TRANSACTION_KEY;
import static com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl.MetricsRecorder.TX_CACHE_HIT_KEY;

import com.lanrofen.gateway.webapi.core.exception.AbstractTransactionAwareException;
import com.lanrofen.gateway.webapi.core.reactive.AugmentedFluxSupplier;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Reactive supplier for Hazelcast Reactor {@link Flux} response flows.
 */
class FluxSupplier<I, O> extends ReactiveSupplierSupport<I, O> implements AugmentedFluxSupplier<O> {
	private final ResponseSerializer<List<O>> responseSerializer;
	/**
	 * Items from the live operation, held until completion so the whole sequence is cached as one
	 * list; each add arrives from a signal callback on whichever thread emits, hence the
	 * synchronized wrapper.
	 */
	private final List<O> collapsibleItems;
	
	FluxSupplier(final I request, 
					final WebApiTransaction webApiTransaction,
					final HazelcastInstance hazelcast,
					final RequestConcurrencyProperties properties,
					final AbstractKeyGenerator<I> keyGenerator,
					final MapLocker mapLocker,
					final ResponseSerializer<List<O>> responseSerializer,
					final MetricsRecorder metricsRecorder) {
		super(request, webApiTransaction, hazelcast, properties, keyGenerator, mapLocker, metricsRecorder);
		this.responseSerializer = responseSerializer;
		collapsibleItems = Collections.synchronizedList(new ArrayList<>());
	}

	@Override
	public Flux<O> get() {
		// Deferred so the map reference and the lock are obtained anew for each subscriber, and a
		// getReference failure becomes an error signal for onErrorResume rather than a throw from
		// get(). An empty lookup result gives flatMapMany nothing to map, so the Flux completes
		// empty.
		return Flux.defer(() -> 
							Mono.just(mapProvider.getReference())
								.flatMap(this::lockCacheEntry)
								.flatMap(this::lookupCacheResult)
								.flatMapMany(this::wrapCachedResult))
					.doFirst(() -> {
						// doFirst runs at subscription before the deferred chain, so sample is set
						// before any record call reads it.
						debugForRequestKey("Starting metrics timer for {}");
						sample = metricsRecorder.start();
					})
					.onErrorResume(e -> { 
						// Transaction-aware errors reach the caller unchanged; anything else, such
						// as the IllegalStateException MapProvider throws when disconnected, is
						// logged, timed as a cache exception and replaced by an empty Flux.
						if (e instanceof AbstractTransactionAwareException) {
							return Flux.error(e);
						}
						LOGGER.warn("Unexpected error occurred retrieving Map entry {}: {}", requestKey, e.toString());
						metricsRecorder.recordCacheExceptionWithException(sample);
						return Flux.empty();
					});		
	}
	
	/**
	 * Maps one looked-up value to the response, testing fallout before failure and treating
	 * anything else as a serialized item list. The entry is unlocked here, before the returned
	 * Flux is subscribed, so a hit unlocks once rather than once per replayed item.
	 */
	private Flux<O> wrapCachedResult(final Object cachedResult) {
		webApiTransaction.addDatum(TX_CACHE_HIT_KEY, requestKey);
		Flux<O> result = null;
		if (cachedResult instanceof SerializableFallout) {
			debugForRequestKey("Fallout Exception exists in Map for entry {}, so will throw");
			metricsRecorder.recordCacheHitWithException(sample);
			final SerializableFallout cachedException = (SerializableFallout) cachedResult;
			webApiTransaction.addDatum(TX_CACHED_EXCEPTION_TRANSACTION_KEY, cachedException.getTransactionId());
			result =  Flux.error(new ConcurrentRequestFalloutException(cachedException, webApiTransaction));
		} else if (cachedResult instanceof SerializableFailure) {			
			debugForRequestKey("Failure Exception exists in Map for entry {}, so will throw");
			metricsRecorder.recordCacheHitWithException(sample);
			final SerializableFailure cachedException = (SerializableFailure) cachedResult;
			webApiTransaction.addDatum(TX_CACHED_EXCEPTION_TRANSACTION_KEY, cachedException.getTransactionId());
			result = Flux.error(new ConcurrentRequestFailureException(cachedException, webApiTransaction));
		} else {
			debugForRequestKey("Operation response exists in Map for entry {}, so will return");
			metricsRecorder.recordCacheHitWithValue(sample);
			// Deserialized now, so the full list exists before any item is emitted.
			result = Flux.fromIterable(responseSerializer.deserialize(cachedResult));
		}
		unlockCacheEntry(mapProvider.getReference());
		return result;
	}

	/**
	 * The map is fetched again for each signal, and any RuntimeException while storing is logged
	 * and dropped, so caching never changes what the operation emits. An operation that completes
	 * with no items still reaches storeItemsInCache and caches an empty list.
	 */
	public UnaryOperator<Flux<O>> augment() {
		return operation ->
			operation
				.doOnEach(signal -> {
					try {
						final IMap map = mapProvider.getReference();
						if (signal.hasError()) {
							storeExceptionInCache(map, signal.getThrowable());
						} else if (signal.hasValue()) {
							collapsibleItems.add(signal.get());
						} else if (signal.isOnComplete()) {
							storeItemsInCache(map);
						}
					} catch (RuntimeException e) {
						LOGGER.warn("Unable to store operation response for " + requestKey, e);
					}
				});
	}

	private void storeItemsInCache(IMap map) {
		debugForRequestKey("Putting list of operation response items in Map for entry {}");
		CompletableFuture<?> future = null;
		try {
			// The TTL is passed in milliseconds, so a sub-second success TTL is kept.
			future = map.setAsync(requestKey, 
								   responseSerializer.serialize(collapsibleItems),
								   properties.getMap().getSuccessTimeToLive().toMillis(),
								   TimeUnit.MILLISECONDS)
						.toCompletableFuture();
		} catch (RuntimeException e) {
			// Whether serialization or setAsync threw, the completed placeholder future lets the
			// callback below still record the miss and unlock.
			LOGGER.warn("Unexpected error occurred storing successful response for {}: {}", 
						requestKey, e.toString());
			future = CompletableFuture.completedFuture("Unexpected exception"); // ensure async execution proceeds
		}
		future
			.whenCompleteAsync((t, e) -> {
				// Both callback arguments are ignored, so a failed put is still timed as a miss
				// with value and the entry is still unlocked.
				metricsRecorder.recordCacheMissWithValue(sample);
				unlockCacheEntry(map);
			});
	}
}
