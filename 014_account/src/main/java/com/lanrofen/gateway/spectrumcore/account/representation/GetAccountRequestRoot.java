package com.lanrofen.gateway.spectrumcore.account.representation;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Wraps the request so it serializes as an object with a single getAccountRequest key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetAccountRequestRoot {
	private final GetAccountRequest getAccountRequest;

	public GetAccountRequestRoot(GetAccountRequest getAccountRequest) {
		this.getAccountRequest = getAccountRequest;
	}
	
	public GetAccountRequest getGetAccountRequest() {
		return getAccountRequest;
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
		 * Unset values are not checked. builder().build() yields a request with both IDs null,
		 * which NON_NULL reduces to just systemID.
		 */
		public GetAccountRequestRoot build() {
			return new GetAccountRequestRoot(new GetAccountRequest(divisionId, accountNumber));
		}
	}
}
