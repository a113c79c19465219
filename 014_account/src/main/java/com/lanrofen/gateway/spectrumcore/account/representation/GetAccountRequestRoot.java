/*
 * Top-level payload for an account lookup. It wraps one GetAccountRequest, and its builder creates
 * both objects from a division and an account number.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.spectrumcore.account.LibraryInfo;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetAccountRequestRoot extends AbstractServiceInvocationRequest {
	private final GetAccountRequest getAccountRequest;

	public GetAccountRequestRoot(GetAccountRequest getAccountRequest) {
		this.getAccountRequest = getAccountRequest;
	}
	
	/**
	 * Jackson derives the property name getAccountRequest from this getter, so the inner request
	 * is nested under that key.
	 */
	public GetAccountRequest getGetAccountRequest() {
		return getAccountRequest;
	}

	@Override
	protected String librarySignature() {
		return LibraryInfo.getSignature();
	}

	/**
	 * The cache key of an invocation: signature, division and account number, e.g.
	 * "S_NTX.001_8260100", so equal requests share a key. The wrapped request must be non-null.
	 */
	@Override
	public String toString() {
		return librarySignature() + "_" + getAccountRequest.getDivisionID() + "_" + getAccountRequest.getAccountNumber();
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder {
		private String divisionId;
		private String accountNumber;
		
		public Builder withDivisionId(String divisionId) {
			this.divisionId = divisionId;
			return this;
		}
		
		public Builder withAccountNumber(String accountNumber) {
			this.accountNumber = accountNumber;
			return this;
		}
		
		/**
		 * Builder values that were never set stay null. They are dropped from the JSON, but
		 * toString renders them as the text null, for example signature_null_null.
		 */
		public GetAccountRequestRoot build() {
			return new GetAccountRequestRoot(new GetAccountRequest(divisionId, accountNumber));
		}
	}
}
