/*
 * Carries the inner get-customer request: a fixed system identifier plus the caller-supplied
 * division and account, exposed through getters for serialisation and reporting.
 */
package com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation;

public class GetCustomerRequest {

	//	Always sent with a constant value.
	private final String systemID = "Gateway";

	private final String divisionID;

	private final String accountNumber;

	/**
	 * Values are stored as given; null is not rejected here.
	 */
	public GetCustomerRequest(
		String divisionID, String accountNumber) {
		this.divisionID = divisionID;
		this.accountNumber = accountNumber;
	}

	public String getSystemID() {
		return systemID;
	}

	public String getDivisionID() {
		return divisionID;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

}
