package com.lanrofen.gateway.webapi.serviceclient;

import com.hazelcast.map.IMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance of {@link MapLocker} that does nothing and simply returns.
 * 
 * This is for cases where one does not wish to use which ever default locker
 * may be specified.
 *  
 *
 */
public class NullMapLocker implements MapLocker {

	
	private static final Logger LOGGER = LoggerFactory.getLogger(NullMapLocker.class);
	
	
	/**
	 * With no lock, concurrent callers for one key can each miss the map and invoke the service.
	 * Results are still stored.
	 */
	@Override
	public void lock(IMap map, String requestKey) {
		log("No locks will be acquired for " + requestKey);
	}
	

	@Override
	public void unlock(IMap map, String requestKey) {
		log("No locks have been acquired or will be released for " + requestKey);
	}
	
	
	private void log(String message) {
		if(LOGGER.isDebugEnabled()) { 
			LOGGER.debug(message);
		}
	}
}
