/*
 * Wipes Hystrix state whenever a Spring Cloud environment change touches a circuit breaker key, so
 * state built from the old settings is not kept.
 */
package com.lanrofen.gateway.webapi.resiliency.hystrix;

import com.netflix.hystrix.Hystrix;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.context.event.EventListener;

/**
 * Listens to any EnvironmentChangeEvent and resets the entire Hystrix framework if any property associated with
 * a circuit breaker is changed.
 */
public class ReconfigurationEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReconfigurationEventListener.class);
    private static final String CIRCUIT_BREAKER_PROPERTY_KEY = "circuit-breaker";

    @EventListener
    public void handleEnvironmentChangeEvent(EnvironmentChangeEvent event) {
        LOGGER.info("Responding to an EnvironmentChangeEvent");
        
        // A key matches if it contains this text anywhere, not only as a prefix; other changes are
        // just logged.
        if (event.getKeys().stream().anyMatch(k -> k.contains(CIRCUIT_BREAKER_PROPERTY_KEY))) {
            LOGGER.info("At least one circuit breaker property has changed, so resetting Hystrix circuit breakers");
            // Waits up to one second for Hystrix thread pools to shut down during the reset.
            Hystrix.reset(1, TimeUnit.SECONDS);
        }
    }
}
