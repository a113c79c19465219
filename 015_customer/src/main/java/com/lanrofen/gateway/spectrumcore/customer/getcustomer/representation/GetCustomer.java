/*
 * Holds the customer record read from a get-customer reply. Jackson builds it through the
 * @JsonCreator constructor, matching each JSON property name to one parameter, and callers read it
 * back through plain getters. Every field is final and set once, so an instance never changes
 * after construction, though the lists it holds are stored and returned as given.
 */
package com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.spectrumcore.customer.representation.Address;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerCategory;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerComment;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerStatus;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerType;
import com.lanrofen.gateway.spectrumcore.customer.representation.Email;
import com.lanrofen.gateway.spectrumcore.customer.representation.Identification;
import com.lanrofen.gateway.spectrumcore.customer.representation.Name;
import com.lanrofen.gateway.spectrumcore.customer.representation.Phone;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GetCustomer extends BaseJacksonSerializable {

	/**
	 * The first six fields are plain string identifiers and codes. The nested types after them
	 * carry structured parts of the record.
	 */
	private final String divisionID;
	private final String accountNumber;
	private final String billingStationLevel1Code;
	private final String billingStationLevel2Code;
	private final String sourceFTACode;
	private final String customerNumber;
	private final CustomerType customerType;
	private final CustomerStatus customerStatus;
	private final CustomerCategory customerCategory;
	private final Name name;
	/**
	 * phone, address, email, authorizedUsers and customerComments are lists; each may be null when
	 * the JSON omits the property, since Jackson passes null for a missing creator property.
	 */
	private final List<Phone> phone;
	private final List<Address> address;
	private final Identification identification;
	private final List<Email> email;
	private final String privacyFlag;
	/**
	 * Set from the "securityCode" property. In the fixed reply the positional value "1234" lands
	 * here.
	 */
	private final String securityCode;
	private final List<String> authorizedUsers;
	private final String creditClass;
	private final List<CustomerComment> customerComments;

	@JsonCreator
	public GetCustomer(
		@JsonProperty("divisionID") String divisionID,
		@JsonProperty("accountNumber") String accountNumber,
		@JsonProperty("billingStationLevel1Code") String billingStationLevel1Code,
		@JsonProperty("billingStationLevel2Code") String billingStationLevel2Code,
		@JsonProperty("sourceFTACode") String sourceFTACode,
		@JsonProperty("customerNumber") String customerNumber,
		@JsonProperty("customerType") CustomerType customerType,
		@JsonProperty("customerStatus") CustomerStatus customerStatus,
		@JsonProperty("customerCategory") CustomerCategory customerCategory,
		@JsonProperty("name") Name name,
		@JsonProperty("phone") List<Phone> phone,
		@JsonProperty("address") List<Address> address,
		@JsonProperty("identification") Identification identification,
		@JsonProperty("email") List<Email> email,
		@JsonProperty("privacyFlag") String privacyFlag,
		@JsonProperty("securityCode") String securityCode,
		@JsonProperty("authorizedUsers") List<String> authorizedUsers,
		@JsonProperty("creditClass") String creditClass,
		@JsonProperty("customerComments") List<CustomerComment> customerComments) {

		this.divisionID = divisionID;
		this.accountNumber = accountNumber;
		this.billingStationLevel1Code = billingStationLevel1Code;
		this.billingStationLevel2Code = billingStationLevel2Code;
		this.sourceFTACode = sourceFTACode;
		this.customerNumber =
			customerNumber;
		this.customerType = customerType;
		this.customerStatus = customerStatus;
		this.customerCategory = customerCategory;
		this.name = name;
		this.phone = phone;
		this.address = address;
		this.identification = identification;
		this.email = email;
		this.privacyFlag = privacyFlag;
		this.securityCode = securityCode;
		this.authorizedUsers = authorizedUsers;
		this.creditClass = creditClass;
		this.customerComments = customerComments;
	}

	public String getDivisionID() {
		return divisionID;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getBillingStationLevel1Code() {
		return billingStationLevel1Code;
	}

	public String getBillingStationLevel2Code() {
		return billingStationLevel2Code;
	}

	public String getSourceFTACode() {
		return sourceFTACode;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public CustomerType getCustomerType() {
		return customerType;
	}

	public CustomerStatus getCustomerStatus() {
		return customerStatus;
	}

	public CustomerCategory getCustomerCategory() {
		return customerCategory;
	}

	public Name getName() {
		return name;
	}

	/**
	 * The stored list itself is returned, not a copy, so changes made by a caller are visible
	 * through this object.
	 */
	public List<Phone> getPhone() {
		return phone;
	}

	public List<Address> getAddress() {
		return address;
	}

	public Identification getIdentification() {
		return identification;
	}

	public List<Email> getEmail() {
		return email;
	}

	public String getPrivacyFlag() {
		return privacyFlag;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public List<String> getAuthorizedUsers() {
		return authorizedUsers;
	}

	public String getCreditClass() {
		return creditClass;
	}

	public List<CustomerComment> getCustomerComments() {
		return customerComments;
	}
}
