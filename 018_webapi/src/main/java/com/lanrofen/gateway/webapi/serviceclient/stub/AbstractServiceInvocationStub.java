/*
 * Fakes a slow remote call: get blocks for the configured number of milliseconds, then returns
 * whatever the subclass builds in getResponse.
 */
package com.lanrofen.gateway.webapi.serviceclient.stub;

import java.io.Serializable;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServiceInvocationStub<R extends Serializable> implements Supplier<Serializable> {
  
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractServiceInvocationStub.class);
    private Long responseTimeInMilliseconds;
    
    public AbstractServiceInvocationStub(Long responseTimeInMilliseconds) {
        this.responseTimeInMilliseconds = responseTimeInMilliseconds;
    }

    @Override
    public R get() {
        try {
            // A null time fails with NullPointerException on unboxing, and a negative one makes
            // sleep throw IllegalArgumentException.
            Thread.sleep(responseTimeInMilliseconds);
        } catch (InterruptedException e) {
            LOGGER.error("Thread sleep was interrupted", e);
            // On interruption the flag is restored and a response is still returned instead of
            // aborting.
            Thread.currentThread().interrupt();
        }
        
        return getResponse();
    }
    
    protected abstract R getResponse();
}
