/*
 * Request body that names one account by division and account number, and adds a fixed system ID.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetAccountRequest {
	
	/**
	 * The system ID of the client
	 */
	private static final String SYSTEM_ID = "Gateway";
	
	private final String divisionID;
	
	private final String accountNumber;
	
	public GetAccountRequest(String divisionID, String accountNumber) {
		this.divisionID = divisionID;
		this.accountNumber = accountNumber;
	}
	
	/**
	 * Because this is a getter, Jackson writes a systemID property holding the constant on every
	 * request.
	 */
	public String getSystemID() {
		return SYSTEM_ID;
	}
	
	public String getDivisionID() {
		return divisionID;
	}
	
	public String getAccountNumber() {
		return accountNumber;
	}
}
