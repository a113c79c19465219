/*
 * Maps a category name to the Supplier that stands in for that category's service call; callers
 * check hasStubServiceInvocationForCategory and then fetch the stub with getStubServiceInvocation.
 */
package com.lanrofen.gateway.webapi.serviceclient.stub;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StubServiceInvocationRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(StubServiceInvocationRegistry.class);
    
    private Map<String, Supplier<Serializable>> registry = new HashMap<>();
    
    public StubServiceInvocationRegistry() {}
    
    public void registerStubServiceInvocation(String category, Supplier<Serializable> serviceInvocationStub) {
        LOGGER.info("===================== Registering stubbed service invocation for {}.", category);
        // Registering the same category again replaces the earlier stub.
        registry.put(category, serviceInvocationStub);
    }
    
    public boolean hasStubServiceInvocationForCategory(String category) {
        // A category registered with a null stub counts as absent.
        return (registry.get(category) != null);
    }
   
    public Supplier<Serializable> getStubServiceInvocation(String category) {
        return registry.get(category);
    }
    
}
