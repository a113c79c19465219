package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.webapi.serviceclient.MapLocker;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Track the MapLocker implementation registered for each circuit breaker of a {@code HystrixCommand}.
 */
public class CircuitBreakerRegistry {
	/**
	 * Maps a category to the simple class name of its MapLocker, not to the locker itself.
	 */
	private Map<String, String> mapLockersByCircuitBreakers = Collections.synchronizedMap(new HashMap<String, String>());

	public Set<String> getCircuitBreakerNames() {
		// This is a snapshot copied while holding the synchronized map's lock, so it can be iterated
		// freely.
		synchronized(mapLockersByCircuitBreakers) {
			return new HashSet<String>(mapLockersByCircuitBreakers.keySet());
		}
	}

	public String getMapLockerName(String circuitBreakerName) {
		return mapLockersByCircuitBreakers.get(circuitBreakerName);
	}
	
	public void registerCircuitBreaker(String circuitBreakerName, MapLocker mapLocker) {
		synchronized(mapLockersByCircuitBreakers) {
			mapLockersByCircuitBreakers.put(circuitBreakerName, mapLocker.getClass().getSimpleName());
		}
	}
}
