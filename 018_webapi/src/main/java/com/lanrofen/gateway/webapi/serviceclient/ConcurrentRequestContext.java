/*
 * Carries one service request with its category, plus the per-call cache settings the collapsing
 * invoker reads. It also records the key when a result came from the cache. The request key is the
 * category, a slash, then the request's string form.
 */
package com.lanrofen.gateway.webapi.serviceclient;

/**
 * This class simply stores context around a request intended to be sent to a service.
 * This class mainly keeps track of the request and the category
 * 
 *
 */
public class ConcurrentRequestContext<I extends AbstractServiceInvocationRequest> {

	
	
	private final String category;
	private final I serviceInvocationRequest;

	/**
	 * Must be set before a collapsing invocation, because the invoker calls lock and unlock on it
	 * directly.
	 */
	private MapLocker mapLocker;
	/**
	 * Seconds; null leaves expiry to the data grid's own map configuration.
	 */
	private Long errorTimeToLive;
	private Long successTimeToLive;
	/**
	 * Set to the request key only when the invoker returned a cached response or exception rather
	 * than calling the service; otherwise it stays null.
	 */
	private String hitCacheEntry;
	
	
	public ConcurrentRequestContext(String category, I serviceInvocationRequest) {
		this.category = category;
		this.serviceInvocationRequest = serviceInvocationRequest;
	}
	
	
	public String getCategory() {
		return this.category;
	}


	public I getServiceInvocationRequest() {
		return this.serviceInvocationRequest;
	}

	
	public String generateRequestKey() {
		return ServiceInvocationCacheRequestKeyGenerator.generateRequestKey(this.serviceInvocationRequest, this.category);
	}
	
	
	public MapLocker getMapLocker() {
		return mapLocker;
	}
	
	
	public void setMapLocker(MapLocker mapLocker) {
		this.mapLocker = mapLocker;
	}
	
	
	public Long getSuccessTimeToLive() {
		return successTimeToLive;
	}

	
	public void setSuccessTimeToLive(Long successTimeToLive) {
		this.successTimeToLive = successTimeToLive;
	}

	
	public Long getErrorTimeToLive() {
		return errorTimeToLive;
	}

	
	public void setErrorTimeToLive(Long errorTimeToLive) {
		this.errorTimeToLive = errorTimeToLive;
	}
	
	
	public String getHitCacheEntry() {
		return hitCacheEntry;
	}
	
	
	public void setHitCacheEntry(String hitCacheEntry) {
		this.hitCacheEntry = hitCacheEntry;
	}
	
	
	public boolean isCacheHit() {
		return hitCacheEntry != null;
	}


}
