/*
 * Holds the inner part of a get-customer reply: the customer record and the source system's time
 * zone, both bound by Jackson through the annotated constructor.
 */
package com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetCustomerResponse extends BaseJacksonSerializable {

	private final GetCustomer customer;
	private final String sourceSystemTimeZone;

	@JsonCreator
	public GetCustomerResponse(
		@JsonProperty("customer") GetCustomer customer,
		@JsonProperty("sourceSystemTimeZone") String sourceSystemTimeZone) {
		// Either field is null when the reply omits that property.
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
