package com.lanrofen.gateway.webapi.serviceclient;

import com.hazelcast.map.IMap;

/**
 * For classes that wish to define a lock over something
 * 
 * <p>
 *  The {@link #lock(IMap, String)} and {@link #unlock(IMap, String)} operate on a specific key in the {@link IMap}.
 * </p>
 *  
 * 
 */
public interface MapLocker {

	
	/**
	 * Lock on specific resource
	 * 
	 * @param map a map that contains the specified request key
	 * @param requestKey request key that identifies the resource
	 */
	public void lock(IMap map, String requestKey);
	
	/**
	 * Unlock on specific resource
	 * 
	 * @param map a map that contains the specified request key
	 * @param requestKey request key that identifies the resource
	 */
	public void unlock(IMap map, String requestKey);
	
}
