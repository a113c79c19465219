/*
 * Holds an optional cache entry remover and forwards each eviction request to it, tagged with the
 * category the subclass returns.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationCacheEntryRemover;

/**
 * Abstract base for classes that notify the caching service to remove an entry.
 */
public abstract class AbstractServiceInvocationCategoryCacheEvictor {

	private ServiceInvocationCacheEntryRemover cacheEntryRemover;

	public AbstractServiceInvocationCategoryCacheEvictor(ServiceInvocationCacheEntryRemover cacheEntryRemover) {
		this.cacheEntryRemover = cacheEntryRemover;
	}

	public void removeEntry(AbstractServiceInvocationRequest cacheEntryRequest) {
		// With no remover configured, eviction is skipped silently instead of failing.
		if (cacheEntryRemover != null) {
			cacheEntryRemover.removeEntry(cacheEntryRequest, getCacheEntryCategory());
		}
	}

	protected abstract String getCacheEntryCategory();

}
