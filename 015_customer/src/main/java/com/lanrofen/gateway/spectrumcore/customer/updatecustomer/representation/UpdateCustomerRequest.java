/*
 * Carries the account-level envelope of an update: the division, account and operator identifiers
 * plus the UpdateCustomer body. All of these are set once in the constructor and exposed through
 * getters for serialization.
 */
package com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation;

public class UpdateCustomerRequest {
	/**
	 * This value is the same for every request, and its getter emits it alongside the caller's
	 * fields.
	 */
	private final String systemID = "Gateway";
    private final String divisionID;
    private final String accountNumber;
    private final String operatorID;
    private final UpdateCustomer customer;
	public UpdateCustomerRequest(String divisionID, String accountNumber, String operatorID,
			UpdateCustomer customer) {
		super();
		this.divisionID = divisionID;
		this.accountNumber = accountNumber;
		this.operatorID = operatorID;
		this.customer = customer;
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
	public String getOperatorID() {
		return operatorID;
	}
	public UpdateCustomer getCustomer() {
		return customer;
	}

}
