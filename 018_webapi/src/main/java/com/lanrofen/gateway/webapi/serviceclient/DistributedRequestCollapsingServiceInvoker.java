package com.lanrofen.gateway.webapi.serviceclient;

import com.hazelcast.client.HazelcastClientNotActiveException;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceNotActiveException;
import com.hazelcast.map.IMap;
import com.hazelcast.core.OperationTimeoutException;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles request intensive service invocations within the gateway while attempting
 * to control the concurrency of interactions with those service invocations.  
 *  
 * 
 */
public class DistributedRequestCollapsingServiceInvoker implements AnnotatedServiceInvoker, SubclassServiceInvoker {

	
	private final static Logger LOGGER = LoggerFactory.getLogger(DistributedRequestCollapsingServiceInvoker.class);
	
	private HazelcastInstance hazelcastInstance;
	
	
	public DistributedRequestCollapsingServiceInvoker(HazelcastInstance hazelcastInstance) {
		this.hazelcastInstance = hazelcastInstance;
	}
	
	
	@Override
	public <R extends Serializable> R invoke(ServiceInvocationClient serviceInvocationClient, Supplier<R> serviceSupplier) {
		// Arguments are swapped only to select the private overload instead of recursing into this
		// method.
		return invoke(serviceSupplier, serviceInvocationClient);
	}

	
	@Override
	public <I extends AbstractServiceInvocationRequest, O extends Serializable> O invoke(ConcurrentRequestContext<I> concurrentRequestContext, Supplier<O> serviceSupplier) {
		return invoke(serviceSupplier, concurrentRequestContext);
	}
	
	
	/**
	 * Return a response from a Distributed cache if it exists.
	 * If the cache does not exist, invoke the external service and store the response in the cache before returning the response to the client.
	 * If the service invocation results in an exception, that is stored in the cache and the exception is thrown for the calling client.
	 * 
	 * @param serviceSupplier contains the logic of calling the service and it's appropriate mappings
	 * @param concurrentRequestContext context of the request being processed
	 * @return response object of type R (null if a service exception is thrown)
	 * @throws RuntimeException from service
	 */
	private <R extends Serializable> R invoke(Supplier<R> serviceSupplier, ConcurrentRequestContext<? extends AbstractServiceInvocationRequest> concurrentRequestContext) {
		
		R response = null;
		RuntimeException exception = null;
		
		IMap map;
		try {
			// Without a live Hazelcast client the service is called directly, with no collapsing
			// or caching.
			map = getHazelcastMap();
		} catch (
			  HazelcastClientNotActiveException  
			| HazelcastInstanceNotActiveException e
		) {
			LOGGER.warn("Unable to collapse requests because application is not connected to Hazelcast");
			return serviceSupplier.get();
		}
		
		String requestKey = concurrentRequestContext.generateRequestKey();
		Object cachedResult = null;
		boolean locked = false;
		try {
			debug("Locking Map entry " + requestKey);
			// The lock comes before the read, so concurrent callers for the same key wait while
			// the first one fills the entry, then read its result. A timeout falls back to a
			// direct, uncached call.
			concurrentRequestContext.getMapLocker().lock(map, requestKey);
			locked = true;
			debug("Getting Map entry " + requestKey);
			cachedResult = map.get(requestKey);
		} catch (OperationTimeoutException e) { 
			 LOGGER.warn("Unable to collapse requests because getting Map entry " + requestKey + " timed out");
			 if(locked) {
				 unlock(concurrentRequestContext, map, requestKey);
			 }
			 return serviceSupplier.get();
		}
		
		try {
			
			// Null means no entry. A cached exception is rethrown to every caller for this key
			// until its error TTL expires.
			if(cachedResult == null) {
				debug("No value exists in Map for entry " + requestKey + ", so invoking service");
				response = serviceSupplier.get();
				debug("Putting service response in Map for entry " + requestKey);
				storeInCache(requestKey, concurrentRequestContext.getSuccessTimeToLive(), response, map);
			} else if(cachedResult instanceof RuntimeException) {
				concurrentRequestContext.setHitCacheEntry(requestKey);
				debug("Exception exists in Map for entry " + requestKey + ", so will throw");
				exception = (RuntimeException)cachedResult;
			} else {
				concurrentRequestContext.setHitCacheEntry(requestKey);
				debug("Service response exists in Map for entry " + requestKey + ", so will return");
				// Unchecked cast; it relies on everything stored under this key being a response
				// of the same type.
				response = (R)cachedResult;
			}
			
		} catch (OperationTimeoutException e) {
			LOGGER.warn("Unable to cache successful service response because putting Map entry " + requestKey + " timed out");
		} catch (RuntimeException re) {
			// A service failure is cached with the error TTL so waiting callers get the same
			// exception. It is rethrown only after the lock is released.
			exception = re;
			try {
				debug("Putting service exception in Map for entry " + requestKey);
				storeInCache(requestKey, concurrentRequestContext.getErrorTimeToLive(), exception, map);
			} catch (OperationTimeoutException ote) {
				LOGGER.warn("Unable to cache successful service exception because putting Map entry " + requestKey + "timed out");
			}
		} finally {
			// Unlock runs even when the service throws, so callers waiting on this key are
			// released.
			debug("Unlocking Map entry " + requestKey);
			unlock(concurrentRequestContext, map, requestKey);
		}
		
		if(exception != null) {
			throw exception;
		}
		
		return response;
	}
	
	
	private void unlock(ConcurrentRequestContext<?> concurrentRequestContext, IMap map, String requestKey) {
		try {
			concurrentRequestContext.getMapLocker().unlock(map, requestKey);
		} catch (OperationTimeoutException e) { 
			 LOGGER.warn("Unlocking Map entry " + requestKey + " timed out so orphaned locks may exist!");
		}
	}
	
	
	private void debug(String message) {
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug(message);
		}
	}
	
	
	private IMap getHazelcastMap() {
		return this.hazelcastInstance.getMap(AnnotatedServiceInvoker.SERVICE_INVOCATION_DATA_GRID_MAP_NAME);
	}

	
	private <R extends Serializable> void storeInCache(String requestKey, Long timeToLive, R response, IMap map) {
		// A TTL given by the caller takes precedence over the data grid server's configuration
		if(timeToLive != null) {
			debug("Applying TTL per specified configuration of: " + timeToLive);
			// The TTL is in seconds, e.g. 10 makes the entry expire 10 seconds after the put.
			map.put(requestKey, response, timeToLive, TimeUnit.SECONDS);
		} else {
			debug("No configurations for TTL were found so datagrid server based configuration will be applied.");
			map.put(requestKey, response);
		}
		
	}
	
}
