/*
 * Base for controllers that change a resource and then evict the related cached service result.
 * update runs the subclass's write first, then builds the collapsible service request for the same
 * representation and passes it to the inherited removeEntry.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationCacheEntryRemover;

/**
 * Abstract controller for mutating operations
 * 
 * @param <A> The API representation type
 * @param <S> The service representation type
 */
public abstract class AbstractRequestCollapseAwareMutator<A extends AbstractValueObject, S extends AbstractServiceInvocationRequest>
		extends AbstractServiceInvocationCategoryCacheEvictor {

	public AbstractRequestCollapseAwareMutator(ServiceInvocationCacheEntryRemover serviceInvocationCacheEntryRemover) {
		super(serviceInvocationCacheEntryRemover);
	}

	public A update(A apiRepresentation, WebApiTransaction webApiTransaction) {
		performUpdate(apiRepresentation, webApiTransaction);
		// Eviction runs only after performUpdate returns; if the update throws, the cache entry
		// stays in place and nothing is returned.
		removeEntry(createCollapsibleServiceRequest(apiRepresentation));
		return apiRepresentation;
	}

	protected abstract void performUpdate(A apiRepresentation, WebApiTransaction webApiTransaction);
	
	protected abstract S createCollapsibleServiceRequest(A apiRepresentation);
	
}
