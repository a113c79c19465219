/*
 * Builds synchronous FunctionDecorator instances that collapse concurrent requests through a
 * Hazelcast map. It follows the same flow as the reactive factory: choose a locker, pick a
 * serializer, create a MetricsRecorder, provision the map unless the strategy is INDEPENDENT, then
 * wrap everything in a Decorator. The difference is the locker: COLLAPSE uses a
 * FixedDurationMapLocker driven by the configured lease time, with no CP Subsystem probe. An
 * invalid lease time therefore fails at factory creation with IllegalArgumentException rather than
 * at request time.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.AbstractKeyGenerator;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ResponseSerializer;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.lock.FixedDurationMapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.lock.NullMapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.serialization.JsonNodeResponseSerializer;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.serialization.PassThroughResponseSerializer;
import com.hazelcast.core.HazelcastInstance;

import io.micrometer.core.instrument.MeterRegistry;

import java.io.Serializable;
import java.time.Duration;

/**
 * This is the "exposed" factory that allows the creation of Hazelcast-backed
 * com.lanrofen.gateway.webapi.core.function.FunctionDecorator abstractions.
 * <p>
 * Ultimately, this just delegates to the Hazelcast classes, but it's good to
 * wrap/expose via our own abstraction.
 *
 * @see AbstractKeyGenerator
 */
public class RequestCollapseFactory {
    /**
     * Shared by each Decorator and MapProvider created here.
     */
    private final HazelcastInstance hazelcast;
    /**
     * Each decorator gets its own MetricsRecorder built on this registry.
     */
    private final MeterRegistry meterRegistry;

    public RequestCollapseFactory(final HazelcastInstance hazelcast, final MeterRegistry meterRegistry) {
        this.hazelcast = hazelcast;
        this.meterRegistry = meterRegistry;
    }

    /**
     * Lease validation happens before the serializer is built or the map provisioned, so a bad
     * COLLAPSE configuration provisions nothing.
     */
    public <I,O extends BaseJacksonSerializable> FunctionDecorator<I,O> createJacksonDecorator(final RequestConcurrencyProperties properties,
                                                                                               final AbstractKeyGenerator<I> keyGenerator,
                                                                                               final Class<O> responseClass) {
        final MapLocker mapLocker = createThreadBlockingMapLocker(properties);
        final ResponseSerializer<O> responseSerializer = new JsonNodeResponseSerializer<>(responseClass);
        final MetricsRecorder metricsRecorder = new MetricsRecorder(meterRegistry, properties);
        provisionMapIfNecessary(properties);

        return new Decorator<>(hazelcast, properties, keyGenerator, mapLocker, responseSerializer, metricsRecorder);
    }

    /**
     * responseClass only fixes O, because the pass-through serializer takes no class.
     */
    public <I,O extends Serializable> FunctionDecorator<I,O> createSerializableDecorator(final RequestConcurrencyProperties properties,
                                                                                         final AbstractKeyGenerator<I> keyGenerator,
                                                                                         final Class<O> responseClass) {
        final MapLocker mapLocker = createThreadBlockingMapLocker(properties);
        final ResponseSerializer<O> responseSerializer = new PassThroughResponseSerializer<>();
        final MetricsRecorder metricsRecorder = new MetricsRecorder(meterRegistry, properties);
        provisionMapIfNecessary(properties);

        return new Decorator<>(hazelcast, properties, keyGenerator, mapLocker, responseSerializer, metricsRecorder);
    }

    /**
     * Zero passes validation, because Duration.isNegative is false for zero: PT0S is accepted
     * while PT-1S throws. A null strategy skips validation and yields NullMapLocker, as does any
     * other strategy.
     */
    private MapLocker createThreadBlockingMapLocker(final RequestConcurrencyProperties properties) {
        if (RequestConcurrencyProperties.ConcurrentRequestStrategy.COLLAPSE.equals(properties.getStrategy())) {
            final Duration lockLeaseTime = properties.getMap().getLockLeaseTime();
            if (lockLeaseTime == null) {
                throw new IllegalArgumentException("Lock lease time is required when strategy is " + RequestConcurrencyProperties.ConcurrentRequestStrategy.COLLAPSE);
            }
            if (lockLeaseTime.isNegative()) {
                throw new IllegalArgumentException("Lock lease time cannot be negative");
            }
            return new FixedDurationMapLocker(lockLeaseTime);
        }

        return new NullMapLocker();
    }

    /**
     * A null strategy is not equal to INDEPENDENT and still provisions the map.
     */
    private void provisionMapIfNecessary(final RequestConcurrencyProperties properties) {
        if (!RequestConcurrencyProperties.ConcurrentRequestStrategy.INDEPENDENT.equals(properties.getStrategy())) {
            MapProvider mapProvider = new MapProvider(hazelcast, properties);
            mapProvider.provision();
        }
    }
}
