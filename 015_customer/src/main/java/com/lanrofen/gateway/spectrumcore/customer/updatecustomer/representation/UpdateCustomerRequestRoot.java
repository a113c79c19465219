/*
 * Wraps one UpdateCustomerRequest so the JSON nests it under an updateCustomerRequest key, a name
 * Jackson takes from the getter.
 */
package com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation;

public class UpdateCustomerRequestRoot {
	private final UpdateCustomerRequest updateCustomerRequest;

	public UpdateCustomerRequestRoot(UpdateCustomerRequest updateCustomerRequest) {
		super();
		this.updateCustomerRequest = updateCustomerRequest;
	}

	public UpdateCustomerRequest getUpdateCustomerRequest() {
		return updateCustomerRequest;
	}

}
