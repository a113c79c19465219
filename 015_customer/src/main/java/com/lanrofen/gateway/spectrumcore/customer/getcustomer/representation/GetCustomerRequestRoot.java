/*
 * Wraps GetCustomerRequest as the single root object that is POSTed as the request body.
 */
package com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation;

public class GetCustomerRequestRoot {

	private final GetCustomerRequest getCustomerRequest;

	public GetCustomerRequestRoot(GetCustomerRequest getCustomerRequest) {
		this.getCustomerRequest = getCustomerRequest;
	}

	public GetCustomerRequest getGetCustomerRequest() {
		return getCustomerRequest;
	}
}
