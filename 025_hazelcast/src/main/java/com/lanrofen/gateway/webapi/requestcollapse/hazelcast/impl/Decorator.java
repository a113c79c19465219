/*
 * Produces, for each transaction, either the target function itself or a Decoration wrapped around
 * it. It holds the shared collaborators and passes them into a new Decoration on every decorate
 * call, so state for each request lives in that Decoration. The target is returned unwrapped when
 * the strategy is INDEPENDENT or the request's suppression header says "true".
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.AbstractKeyGenerator;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ResponseSerializer;
import com.hazelcast.core.HazelcastInstance;

import java.util.function.Function;

/**
 * A Hazelcast-based decorator for the application of Function objects
 *
 * @param <I> The request type
 * @param <O> The response type
 */
class Decorator<I, O> implements FunctionDecorator<I, O> {

    private final HazelcastInstance hazelcast;
    private final RequestConcurrencyProperties properties;
    private final AbstractKeyGenerator<I> keyGenerator;
    private final MapLocker mapLocker;
    private final ResponseSerializer<O> responseSerializer;
    private final MetricsRecorder metricsRecorder;

    Decorator(HazelcastInstance hazelcast, RequestConcurrencyProperties properties,
        AbstractKeyGenerator<I> keyGenerator, MapLocker mapLocker, ResponseSerializer<O> responseSerializer,
        MetricsRecorder metricsRecorder) {

        this.hazelcast = hazelcast;
        this.properties = properties;
        this.keyGenerator = keyGenerator;
        this.mapLocker = mapLocker;
        this.responseSerializer = responseSerializer;
        this.metricsRecorder = metricsRecorder;
    }

    @Override
    public Function<I, O> decorate(Function<I, O> target, WebApiTransaction webApiTransaction) {

        // The strategy is read only here, at decoration time, so a later change to it does not
        // affect a function that has already been decorated.
        if (CacheUsage.isUnnecessary(properties.getStrategy(), webApiTransaction)) {
            return target;
        }

        // A new Decoration per call, because apply keeps the map, key and timer sample in instance
        // fields.
        return new Decoration<>(target, webApiTransaction, hazelcast, properties, keyGenerator, mapLocker,
            responseSerializer, metricsRecorder);
    }
}
