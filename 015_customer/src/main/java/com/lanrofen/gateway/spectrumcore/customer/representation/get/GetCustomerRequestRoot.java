/*
 * Wraps a GetCustomerRequest under the JSON key getCustomerRequest and supplies the LibraryInfo
 * signature to the AbstractServiceInvocationRequest base. It also renders a key-like string from
 * the wrapped request.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.get;

import com.lanrofen.gateway.spectrumcore.customer.LibraryInfo;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetCustomerRequestRoot extends AbstractServiceInvocationRequest implements Serializable {
	private final GetCustomerRequest getCustomerRequest;

	@JsonCreator
	public GetCustomerRequestRoot(@JsonProperty("getCustomerRequest") final GetCustomerRequest getCustomerRequest) {
		this.getCustomerRequest = getCustomerRequest;
	}

	public GetCustomerRequest getGetCustomerRequest() {
		return getCustomerRequest;
	}

	@Override
	protected String librarySignature() {
		return LibraryInfo.getSignature();
	}

	@Override
	public String toString() {
		// Joins the signature, account number and division with underscores. For example,
		// signature "S", account "123" and division "D1" give "S_123_D1". A null wrapped request
		// makes this throw NullPointerException.
		return librarySignature() + "_" + getCustomerRequest.getAccountNumber() + "_" + getCustomerRequest.getDivisionID();
	}
}
