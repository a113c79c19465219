/*
 * Builds reactive request-collapsing supplier factories backed by a Hazelcast map. Each public
 * method assembles the same three collaborators: a map locker chosen by strategy, a response
 * serializer and a MetricsRecorder. It then provisions the map unless the strategy is INDEPENDENT,
 * and hands everything to MonoSupplierFactory or FluxSupplierFactory. Jackson variants bind a JSON
 * node serializer to the response class, while Serializable variants use a pass-through
 * serializer. Locking uses a CP semaphore only when the strategy is COLLAPSE and a probe shows the
 * CP Subsystem answering; otherwise a NullMapLocker is used.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.webapi.core.function.FunctionFactory;
import com.lanrofen.gateway.webapi.core.reactive.AugmentedFluxSupplier;
import com.lanrofen.gateway.webapi.core.reactive.AugmentedMonoSupplier;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.AbstractKeyGenerator;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.MapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ResponseSerializer;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.lock.NullMapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.lock.SemaphoreMapLocker;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.serialization.JsonNodeListResponseSerializer;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.serialization.JsonNodeResponseSerializer;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.serialization.PassThroughResponseSerializer;
import com.hazelcast.core.HazelcastInstance;

import io.micrometer.core.instrument.MeterRegistry;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the "exposed" factory that allows the creation of Hazelcast-backed
 * Supplier-based functions adhering to the
 * com.lanrofen.gateway.webapi.core.function abstractions, producing either
 * AugmentedMonoSupplier or AugmentedFluxSupplier instances.
 * 
 * Ultimately, this just delegates to the Hazelcast classes, but it's good to
 * wrap/expose via our own abstraction.
 */
public class ReactiveRequestCollapseFactory {
    /**
     * Used only to warn when the CP Subsystem probe fails.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ReactiveRequestCollapseFactory.class);

    /**
     * Shared by every factory, MapProvider and SemaphoreMapLocker created here, and also used for
     * the CP probe.
     */
    private final HazelcastInstance hazelcast;
    /**
     * Each created factory gets its own MetricsRecorder built on this registry and the given
     * properties.
     */
    private final MeterRegistry meterRegistry;

    public ReactiveRequestCollapseFactory(final HazelcastInstance hazelcast, final MeterRegistry meterRegistry) {
        this.hazelcast = hazelcast;
        this.meterRegistry = meterRegistry;
    }

    /**
     * Collaborators are built before provisioning, and provisioning runs once per created factory
     * rather than once per request. A probe failure only downgrades the locker and does not abort
     * creation.
     */
    public <I,O extends BaseJacksonSerializable> FunctionFactory<I,AugmentedMonoSupplier<O>> createJacksonMonoSupplierFactory(final RequestConcurrencyProperties properties,
                                                                                                                               final AbstractKeyGenerator<I> keyGenerator,
                                                                                                                               final Class<O> responseClass) {
        final MapLocker mapLocker = createThreadIndependentMapLocker(properties);
        final ResponseSerializer<O> responseSerializer = new JsonNodeResponseSerializer<>(responseClass);
        final MetricsRecorder metricsRecorder = new MetricsRecorder(meterRegistry, properties);
        provisionMapIfNecessary(properties);

        return new MonoSupplierFactory<>(hazelcast, properties, keyGenerator, mapLocker, responseSerializer, metricsRecorder);
    }

    /**
     * responseClass only fixes O here, because the pass-through serializer is constructed without
     * it.
     */
    public <I,O extends Serializable> FunctionFactory<I,AugmentedMonoSupplier<O>> createSerializableMonoSupplierFactory(final RequestConcurrencyProperties properties,
                                                                                                                        final AbstractKeyGenerator<I> keyGenerator,
                                                                                                                        final Class<O> responseClass) {
        final MapLocker mapLocker = createThreadIndependentMapLocker(properties);
        final ResponseSerializer<O> responseSerializer = new PassThroughResponseSerializer<>();
        final MetricsRecorder metricsRecorder = new MetricsRecorder(meterRegistry, properties);
        provisionMapIfNecessary(properties);

        return new MonoSupplierFactory<>(hazelcast, properties, keyGenerator, mapLocker, responseSerializer, metricsRecorder);
    }

    /**
     * The serializer is typed on List<O>, so the flux variant serializes a whole list of elements
     * as one value rather than each element separately.
     */
    public <I,O extends BaseJacksonSerializable> FunctionFactory<I,AugmentedFluxSupplier<O>> createJacksonFluxSupplierFactory(final RequestConcurrencyProperties properties,
                                                                                                                               final AbstractKeyGenerator<I> keyGenerator,
                                                                                                                               final Class<O> responseClass) {
        final MapLocker mapLocker = createThreadIndependentMapLocker(properties);
        final ResponseSerializer<List<O>> responseSerializer = new JsonNodeListResponseSerializer<>(responseClass);
        final MetricsRecorder metricsRecorder = new MetricsRecorder(meterRegistry, properties);
        provisionMapIfNecessary(properties);

        return new FluxSupplierFactory<>(hazelcast, properties, keyGenerator, mapLocker, responseSerializer, metricsRecorder);
    }

    /**
     * This is the pass-through counterpart of the Jackson flux factory: a List<O> is handed on
     * unchanged, and responseClass only fixes the element type.
     */
    public <I,O extends Serializable> FunctionFactory<I,AugmentedFluxSupplier<O>> createSerializableFluxSupplierFactory(final RequestConcurrencyProperties properties,
                                                                                                                        final AbstractKeyGenerator<I> keyGenerator,
                                                                                                                        final Class<O> responseClass) {
        final MapLocker mapLocker = createThreadIndependentMapLocker(properties);
        final ResponseSerializer<List<O>> responseSerializer = new PassThroughResponseSerializer<>();
        final MetricsRecorder metricsRecorder = new MetricsRecorder(meterRegistry, properties);
        provisionMapIfNecessary(properties);

        return new FluxSupplierFactory<>(hazelcast, properties, keyGenerator, mapLocker, responseSerializer, metricsRecorder);
    }

    /**
     * The && short-circuits, so the CP probe runs only for COLLAPSE. A null strategy fails the
     * equals check and yields NullMapLocker, as does any other strategy. COLLAPSE with a failed
     * probe also yields NullMapLocker.
     */
    private MapLocker createThreadIndependentMapLocker(final RequestConcurrencyProperties properties) {
        if (RequestConcurrencyProperties.ConcurrentRequestStrategy.COLLAPSE.equals(properties.getStrategy()) && cpSubsystemIsRunning(hazelcast)) {
            return new SemaphoreMapLocker(hazelcast);
        }

        return new NullMapLocker();
    }

    /**
     * The parameter shadows the field with the same instance. Any RuntimeException from the probe
     * counts as "not running", is logged at warn level and becomes false, so nothing is thrown to
     * the caller.
     */
    private boolean cpSubsystemIsRunning(final HazelcastInstance hazelcast) {
        try {
            // Probing for a semaphore fails when the CP Subsystem is not enabled
            hazelcast.getCPSubsystem().getSemaphore("test");
            return true;
        } catch (RuntimeException e) {
            LOGGER.warn("CP Subsystem is not enabled, so cannot lock Map entries: {}", e.toString());
            return false;
        }
    }

    /**
     * A null strategy is not equal to INDEPENDENT, so it still provisions the map. Only an
     * explicit INDEPENDENT skips provisioning.
     */
    private void provisionMapIfNecessary(final RequestConcurrencyProperties properties) {
        if (!RequestConcurrencyProperties.ConcurrentRequestStrategy.INDEPENDENT.equals(properties.getStrategy())) {
            MapProvider mapProvider = new MapProvider(hazelcast, properties);
            mapProvider.provision();
        }
    }
}
