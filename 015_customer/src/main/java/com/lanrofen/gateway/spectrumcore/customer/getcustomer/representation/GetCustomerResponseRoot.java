/*
 * Outermost type of a get-customer reply. Jackson binds the "getCustomerResponse" property here,
 * and the invocation factory uses this as the POST result type.
 */
package com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetCustomerResponseRoot extends BaseJacksonSerializable {

	private final GetCustomerResponse getCustomerResponse;

	@JsonCreator
	public GetCustomerResponseRoot(
		@JsonProperty("getCustomerResponse") GetCustomerResponse getCustomerResponse) {
		this.getCustomerResponse = getCustomerResponse;
	}

	/**
	 * Returns null when the reply body lacked the "getCustomerResponse" property.
	 */
	public GetCustomerResponse getGetCustomerResponse() {
		return getCustomerResponse;
	}
}
