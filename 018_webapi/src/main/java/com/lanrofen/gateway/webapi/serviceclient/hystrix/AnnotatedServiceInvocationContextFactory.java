/*
 * Builds invocation contexts and then bootstraps each one against a service client's category.
 * Bootstrapping first sets the client, invoker and logger on the context. It then picks a stub
 * invocation from the registry, or runs the caller's specifier. Next it builds a Hystrix command
 * whose group and command keys are both the category. Last, it picks a map locker from dynamic
 * config, hands it to the client and records it in the circuit breaker registry. A context from
 * create has no Hystrix command until bootstrap has run on it.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.config.HystrixConfig;
import com.lanrofen.gateway.webapi.config.StringConfig;
import com.lanrofen.gateway.webapi.serviceclient.AnnotatedServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.MapLocker;
import com.lanrofen.gateway.webapi.serviceclient.MapLockerConfigLoader;
import com.lanrofen.gateway.webapi.serviceclient.NullMapLocker;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationClient;
import com.lanrofen.gateway.webapi.serviceclient.logging.AnnotatedServiceInvocationLogger;
import com.lanrofen.gateway.webapi.serviceclient.logging.AnnotatedServiceInvocationLoggerFactory;
import com.lanrofen.gateway.webapi.serviceclient.stub.StubServiceInvocationRegistry;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create beans of type {@link AnnotatedServiceInvocationContext}, the facade over a configured
 * {@link com.netflix.hystrix.HystrixCommand}.
 */
public class AnnotatedServiceInvocationContextFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(AnnotatedServiceInvocationContextFactory.class);

    /**
     * Yields the per-category Hystrix config; a failed load is treated the same as a disabled
     * circuit breaker.
     */
    private HystrixDynamicConfigLoader hystrixDynamicConfigLoader;
    /**
     * Yields the per-category string naming which MapLocker implementation to use.
     */
    private MapLockerConfigLoader mapLockerConfigLoader;
    /**
     * Passed to every bootstrapped context, though the context swaps in a SimpleServiceInvoker
     * when the client forces invocation.
     */
    private AnnotatedServiceInvoker serviceInvoker;
    private AnnotatedServiceInvocationLoggerFactory serviceInvocationLoggerFactory;
    /**
     * Shared with whatever reads the circuit breaker names, so every bootstrap call adds or
     * overwrites one entry.
     */
    private CircuitBreakerRegistry circuitBreakerRegistry;
    private StubServiceInvocationRegistry stubServiceInvocationRegistry;

    public AnnotatedServiceInvocationContextFactory(
            HystrixDynamicConfigLoader hystrixDynamicConfigLoader,
            MapLockerConfigLoader mapLockerConfigLoader,
            AnnotatedServiceInvoker serviceInvoker,
            AnnotatedServiceInvocationLoggerFactory serviceInvocationLoggerFactory,
            CircuitBreakerRegistry circuitBreakerRegistry,
            StubServiceInvocationRegistry stubServiceInvocationRegistry) {
        this.hystrixDynamicConfigLoader = hystrixDynamicConfigLoader;
        this.mapLockerConfigLoader = mapLockerConfigLoader;
        this.serviceInvoker = serviceInvoker;
        this.serviceInvocationLoggerFactory = serviceInvocationLoggerFactory;
        this.circuitBreakerRegistry = circuitBreakerRegistry;
        this.stubServiceInvocationRegistry = stubServiceInvocationRegistry;
    }

    /**
     * Create a new bean of type {@link AnnotatedServiceInvocationContext}.
     *
     * @param webApiTransaction The transaction the new context is created for.
     */
    public <R extends Serializable> AnnotatedServiceInvocationContext<R> create(WebApiTransaction webApiTransaction) {
        // Only wraps the transaction; collaborators, service invocation and Hystrix command are
        // all left unset until bootstrap is called with this context.
        return new AnnotatedServiceInvocationContext<>(webApiTransaction);
    }

    /**
     * Create a Hystrix configuration for the proxied method invocation and initialize the context.
     *
     * @see AnnotatedServiceInvocationContext
     */
    public <R extends Serializable> void bootstrap(
            AnnotatedServiceInvocationContext<R> serviceInvocationContext,
            ServiceInvocationClient serviceInvocationClient,
            Runnable serviceInvocationSpecifier) {
        // The category keys everything below: stub lookup, Hystrix group and command keys, both
        // dynamic config lookups and the registry entry.
        String category = serviceInvocationClient.getCategory();
        AnnotatedServiceInvocationLogger logger = serviceInvocationLoggerFactory.create(serviceInvocationClient);
        // Must come before createHystrixCommandForCategory, because creating the command reads the
        // client, invoker and logger that this sets.
        serviceInvocationContext.setInvocationClientAndCollaborators(serviceInvocationClient, serviceInvoker, logger);

        if (stubServiceInvocationRegistry.hasStubServiceInvocationForCategory(category)) {
            // The raw Supplier cast is unchecked, so a stub whose result type differs from R only
            // fails when its result is used.
            serviceInvocationContext.setServiceInvocation(
                    (Supplier<R>) (Supplier) stubServiceInvocationRegistry.getStubServiceInvocation(category));
        } else {
            // Runs only when no stub exists for the category; either branch must leave a service
            // invocation on the context, which is passed to validateContextState before the
            // command is built.
            serviceInvocationSpecifier.run();
        }

        // The returned config is the one the command was built from, so the locker's timeout
        // matches the command's timeout even when defaults replaced the loaded config.
        HystrixConfig hystrixConfig = createHystrixCommandForCategory(serviceInvocationContext, category);
        MapLocker mapLocker = createMapLocker(category, hystrixConfig);
        serviceInvocationClient.setMapLocker(mapLocker);
        // Records the locker's simple class name, so categories with no locker config, or with an
        // unrecognised value, show up as NullMapLocker.
        circuitBreakerRegistry.registerCircuitBreaker(category, mapLocker);
    }

    private HystrixConfig createHystrixCommandForCategory(
            AnnotatedServiceInvocationContext serviceInvocationContext, String category) {
        HystrixConfig hystrixConfig = loadHystrixConfig(category);
        // If the load failed or the loaded config has its circuit breaker disabled, the whole
        // loaded config is discarded, timeouts included, and a fresh HystrixConfig for the
        // category supplies the properties instead.
        if (hystrixDisabled(hystrixConfig)) {
            hystrixConfig = new HystrixConfig(category);
        }

        // The setter's property defaults come from the config object, while the loader also
        // publishes the same values to Archaius under the command name.
        HystrixCommand.Setter setter = HystrixCommand.Setter
                .withGroupKey(HystrixCommandGroupKey.Factory.asKey(category))
                .andCommandKey(HystrixCommandKey.Factory.asKey(category))
                .andCommandPropertiesDefaults(hystrixConfig.getHystrixCommandProperties().setter())
                .andThreadPoolPropertiesDefaults(hystrixConfig.getHystrixThreadPoolProperties().setter());
        serviceInvocationContext.createHystrixCommand(setter);
        return hystrixConfig;
    }

    private HystrixConfig loadHystrixConfig(String category) {
        try {
            return hystrixDynamicConfigLoader.getDynamicConfig(category);
        } catch (ExecutionException e) {
            LOGGER.warn("Unable to load Hystrix configuration for command: " + category, e);
            // Null here is read by hystrixDisabled as disabled, so a config-store failure degrades
            // to default Hystrix settings instead of failing the request.
            return null;
        }
    }

    private boolean hystrixDisabled(HystrixConfig hystrixConfig) {
        return hystrixConfig == null || !hystrixConfig.getHystrixCommandProperties().getCircuitBreakerEnabled();
    }

    private MapLocker createMapLocker(String category, HystrixConfig hystrixConfig) {
        StringConfig mapLockerConfig = loadMapLockerConfig(category);
        if (mapLockerConfig == null) {
            return new NullMapLocker();
        } else if (HystrixTimeoutBasedLockLeaser.class.getSimpleName().equals(mapLockerConfig.getStringValue())) {
            return new HystrixTimeoutBasedLockLeaser(
                    hystrixConfig.getHystrixCommandProperties().getExecutionTimeoutInMilliseconds());
        } else {
            // Any other configured value falls back to the no-op locker.
            return new NullMapLocker();
        }
    }

    private StringConfig loadMapLockerConfig(String category) {
        try {
            return mapLockerConfigLoader.getDynamicConfig(category);
        } catch (ExecutionException e) {
            LOGGER.warn("Unable to load Map Locker configuration for category: " + category, e);
            // A lookup failure is logged and yields no config, which createMapLocker turns into a
            // NullMapLocker.
            return null;
        }
    }
}
