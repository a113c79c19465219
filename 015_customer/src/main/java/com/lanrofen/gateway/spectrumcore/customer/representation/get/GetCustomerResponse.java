/*
 * Inner body of a get-customer reply: the GetCustomer record plus sourceSystemTimeZone, both set
 * once by Jackson through the annotated constructor.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.get;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetCustomerResponse implements Serializable {

	private final GetCustomer customer;
	/**
	 * Kept as the raw string from the reply; nothing here parses it into a zone object.
	 */
	private final String sourceSystemTimeZone;

	@JsonCreator
	public GetCustomerResponse(@JsonProperty("customer") final GetCustomer customer,
							   @JsonProperty("sourceSystemTimeZone") final String sourceSystemTimeZone) {
		this.customer = customer;
		this.sourceSystemTimeZone = sourceSystemTimeZone;
	}

	public GetCustomer getCustomer() {
		return customer;
	}

	public String getSourceSystemTimeZone() {
		return sourceSystemTimeZone;
	}
}
