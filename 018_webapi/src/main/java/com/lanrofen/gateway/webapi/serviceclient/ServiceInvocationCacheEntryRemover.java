/*
 * Deletes one cached invocation result from the shared serviceinvocations map under the same key
 * the collapsing invoker writes, so the next matching call reaches the service again.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceNotActiveException;
import com.hazelcast.map.IMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceInvocationCacheEntryRemover {

	private final static Logger LOGGER = LoggerFactory.getLogger(ServiceInvocationCacheEntryRemover.class);
	
	private IMap map;
	
	
	public ServiceInvocationCacheEntryRemover(HazelcastInstance hazelcastInstance) {
		if(hazelcastInstance != null) {
			try {
				// This literal must equal
				// AnnotatedServiceInvoker.SERVICE_INVOCATION_DATA_GRID_MAP_NAME, or removals would
				// miss the invoker's entries.
				this.map = hazelcastInstance.getMap("serviceinvocations");
			} catch(HazelcastInstanceNotActiveException hinae) {
				LOGGER.warn("Unable to obtain service invocation map Hazelcast instance is not active");
			}
		}
	}
	
	
	public void removeEntry(AbstractServiceInvocationRequest serviceInvocationRequest, String category) {
		// The map stays null when no instance was given or it was inactive at construction;
		// removal is then a silent no-op.
		if(this.map != null) {
			try {
				this.map.remove(ServiceInvocationCacheRequestKeyGenerator.generateRequestKey(serviceInvocationRequest, category));
			} catch(HazelcastInstanceNotActiveException hinae) {
				LOGGER.warn("Unable to remove entry because Hazelcast instance is not active");
			}
		}
	}
	
	
}
