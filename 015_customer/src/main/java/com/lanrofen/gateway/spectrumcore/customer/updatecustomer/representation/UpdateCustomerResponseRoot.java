/*
 * Unwraps the outer object of an update reply and hands its updateCustomerResponse member to
 * UpdateCustomerResponse.
 */
package com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateCustomerResponseRoot {
	 private final UpdateCustomerResponse updateCustomerResponse;

	 /**
	  * Jackson builds the object through this constructor, so no setters or default constructor
	  * are needed.
	  */
	 @JsonCreator
	public UpdateCustomerResponseRoot(@JsonProperty("updateCustomerResponse") UpdateCustomerResponse updateCustomerResponse) {
		super();
		this.updateCustomerResponse = updateCustomerResponse;
	}

	public UpdateCustomerResponse getUpdateCustomerResponse() {
		return updateCustomerResponse;
	}

}
