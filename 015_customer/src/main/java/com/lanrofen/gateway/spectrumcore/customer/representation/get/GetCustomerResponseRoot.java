/*
 * Outer wrapper that reads the get-customer reply's getCustomerResponse key. It extends
 * BaseJacksonSerializable, unlike the other response roots, which implement only Serializable.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.get;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetCustomerResponseRoot extends BaseJacksonSerializable implements Serializable {
	private final GetCustomerResponse getCustomerResponse;

	@JsonCreator
	public GetCustomerResponseRoot(@JsonProperty("getCustomerResponse") final GetCustomerResponse getCustomerResponse) {
		// This is null when the getCustomerResponse key is absent.
		this.getCustomerResponse = getCustomerResponse;
	}

	public GetCustomerResponse getGetCustomerResponse() {
		return getCustomerResponse;
	}
}
