/*
 * Holds the error list returned by an update.
 */
package com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation;

import com.lanrofen.gateway.spectrumcore.error.Error;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UpdateCustomerResponse {
	private final List<Error> errors;

	/**
	 * Binds the JSON partialErrorList field to errors, and the getter keeps that name. The list
	 * stays null when the field is absent.
	 */
	@JsonCreator
	public UpdateCustomerResponse(@JsonProperty("partialErrorList") List<Error> errors) {
		super();
		this.errors = errors;
	}

	public List<Error> getPartialErrorList() {
		return errors;
	}

}
