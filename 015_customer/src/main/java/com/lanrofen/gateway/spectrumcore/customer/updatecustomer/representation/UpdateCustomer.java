/*
 * Holds the customer fields of an update, which are built up through the nested Builder and
 * serialized by Jackson through the getters. Every field is optional, and any field the caller
 * never sets stays null.
 */
package com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation;

import com.lanrofen.gateway.spectrumcore.customer.representation.Phone;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * NON_NULL drops null fields from the JSON, so an update sends only the values the builder was
 * given.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateCustomer {
    private final List<Phone> phone;
	private final String emailAddress;
	private final String securityCode;
	private final String customerType;
	private final List<String> authorizedUsers;
	
	public UpdateCustomer(List<Phone> phone, String emailAddress, String securityCode, String customerType, List<String> authorizedUsers) {
		super();
		this.phone = phone;
		this.emailAddress = emailAddress;
		this.securityCode = securityCode;
		this.customerType = customerType;
		this.authorizedUsers = authorizedUsers;
	}

	public List<Phone> getPhone() {
		return phone;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
	
	public String getSecurityCode() {
		return securityCode;
	}
	
	public List<String> getAuthorizedUsers() {
		return authorizedUsers;
	}

	public String getCustomerType() {
		return customerType;
	}

	/**
	 * A mutable builder. Each with method overwrites one field and returns the same builder, so
	 * calls chain in any order and a repeated call keeps the last value.
	 */
	public static class Builder{
    	List<Phone> phone;
    	String emailAddress;
    	String securityCode;
    	String customerType;
    	List<String> authorizedUsers;
    	
    	public Builder withCustomerType(String customerType) {
    		this.customerType=customerType;
    		return this;
    	}
    	
    	public Builder withPhoneNumbers(List<Phone> phone) {
			this.phone=phone;
			return this;
		}

		public Builder withEmailAddress(String emailAddress) {
			this.emailAddress=emailAddress;
			return this;
		}

		public Builder withSecurityCode(String securityCode) {
			this.securityCode=securityCode;
			return this;
		}

		public Builder withAuthorizedUsers(List<String> authorizedUsers) {
			this.authorizedUsers = authorizedUsers;
			return this;
		}
		/**
		 * The lists are passed on without copying, so later changes to them show in the built
		 * object.
		 */
		public UpdateCustomer build() {
			return new UpdateCustomer(phone,emailAddress,securityCode,customerType,authorizedUsers);
		}

	}

}
