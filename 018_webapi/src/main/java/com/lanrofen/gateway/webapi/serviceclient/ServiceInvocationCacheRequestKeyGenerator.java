package com.lanrofen.gateway.webapi.serviceclient;

/**
 * This generator takes a request and a category and creates a map key for accessing the grid cache
 * 
 *
 */
public final class ServiceInvocationCacheRequestKeyGenerator {	

	
	private ServiceInvocationCacheRequestKeyGenerator() {};

	
	public static String generateRequestKey(AbstractServiceInvocationRequest serviceInvocationRequest, String category) {
		// For example, "Billing.Account.v1/" followed by the request's library signature, "_", and
		// its field values.
		return category + "/" + serviceInvocationRequest.toString();
	}
	
}
