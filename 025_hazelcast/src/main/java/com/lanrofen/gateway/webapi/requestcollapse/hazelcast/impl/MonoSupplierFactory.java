/*
 * Builds, per transaction, a function that turns each request into a Mono supplier for request
 * collapsing. If CacheUsage.isUnnecessary rules out caching for the configured strategy and the
 * transaction, the function returns the NullObjects supplier. Otherwise each request gets its own
 * MonoSupplier, so per-request state such as its timer sample is never shared.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import com.lanrofen.gateway.webapi.core.function.FunctionFactory;
import com.lanrofen.gateway.webapi.core.reactive.AugmentedMonoSupplier;
import com.lanrofen.gateway.webapi.core.reactive.NullObjects;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.AbstractKeyGenerator;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ResponseSerializer;
import com.hazelcast.core.HazelcastInstance;

import java.util.function.Function;

/**
 * Augmented supplier factory for Hazelcast Reactor {@link Mono} response flows.
 */
class MonoSupplierFactory<I, O> implements FunctionFactory<I, AugmentedMonoSupplier<O>> {
	/**
	 * Collaborators handed unchanged to every MonoSupplier created.
	 */
	private final HazelcastInstance hazelcast;
	private final RequestConcurrencyProperties properties;
	private final AbstractKeyGenerator<I> keyGenerator;
	private final MapLocker mapLocker;
	private final ResponseSerializer<O> responseSerializer;
	private final MetricsRecorder metricsRecorder;

	MonoSupplierFactory(final HazelcastInstance hazelcast,
							final RequestConcurrencyProperties properties,
							final AbstractKeyGenerator<I> keyGenerator,
							final MapLocker mapLocker,
							final ResponseSerializer<O> responseSerializer,
							final MetricsRecorder metricsRecorder) {
		this.hazelcast = hazelcast;
		this.properties = properties;
		this.keyGenerator = keyGenerator;
		this.mapLocker = mapLocker;
		this.responseSerializer = responseSerializer;
		this.metricsRecorder = metricsRecorder;
	}

	@Override
	public Function<I, AugmentedMonoSupplier<O>> create(final WebApiTransaction webApiTransaction) {
		// The transaction is bound when create is called, while the request and the caching
		// decision come each time the returned function is applied.
		return request -> 
			CacheUsage.isUnnecessary(properties.getStrategy(), webApiTransaction) ? 
					NullObjects.augmentedMonoSupplier() : 
					new MonoSupplier<>(request, webApiTransaction, hazelcast, properties, keyGenerator, mapLocker, responseSerializer, metricsRecorder);
	}
}
