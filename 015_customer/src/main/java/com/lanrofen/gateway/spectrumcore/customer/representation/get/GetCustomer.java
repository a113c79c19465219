/*
 * Holds one customer record as read from a get-customer reply: identifiers and codes, type, status
 * and category, a name, lists of phones, addresses and emails, identification, and security and
 * comment data. Jackson builds it through the single annotated constructor, matching each JSON key
 * to the parameter of the same name, and the getters expose the values under those same names.
 * Every field is final and there are no setters, so the fields never change after construction,
 * though the lists are the references that were passed in.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.get;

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

import java.io.Serializable;
import java.util.List;

public class GetCustomer implements Serializable {
	/**
	 * Together with accountNumber this identifies the record; GetCustomerRequest carries the same
	 * two values.
	 */
	private final String divisionID;
	private final String accountNumber;
	private final String billingStationLevel1Code;
	private final String billingStationLevel2Code;
	private final String sourceFTACode;
	private final String customerNumber;
	/**
	 * customerType is a CustomerType object here, while UpdateCustomer sends customerType as a
	 * plain String.
	 */
	private final CustomerType customerType;
	private final CustomerStatus customerStatus;
	private final CustomerCategory customerCategory;
	private final String locationNumber;
	private final Name name;
	/**
	 * The list fields phone, address and email take singular JSON keys, so a payload must use
	 * "phone", not "phones", or the list stays null.
	 */
	private final List<Phone> phone;
	private final List<Address> address;
	private final Identification identification;
	private final List<Email> email;
	/**
	 * privacyFlag and securityCode are plain strings returned exactly as received; nothing here
	 * parses or masks them.
	 */
	private final String privacyFlag;
	private final String securityCode;
	private final List<String> authorizedUsers;
	private final String creditClass;
	private final List<CustomerComment> customerComments;

    /**
     * Any key absent from the JSON leaves its parameter, and so its field, null; nothing here
     * checks for required values.
     */
    @JsonCreator
    public GetCustomer(@JsonProperty("divisionID") final String divisionID,
					   @JsonProperty("accountNumber") final String accountNumber,
					   @JsonProperty("billingStationLevel1Code") final String billingStationLevel1Code,
					   @JsonProperty("billingStationLevel2Code") final String billingStationLevel2Code,
					   @JsonProperty("sourceFTACode") final String sourceFTACode,
					   @JsonProperty("customerNumber") final String customerNumber,
					   @JsonProperty("customerType") final CustomerType customerType,
					   @JsonProperty("customerStatus") final CustomerStatus customerStatus,
					   @JsonProperty("customerCategory") final CustomerCategory customerCategory,
					   @JsonProperty("locationNumber") final String locationNumber,
					   @JsonProperty("name") final Name name,
					   @JsonProperty("phone") final List<Phone> phone,
					   @JsonProperty("address") final List<Address> address,
					   @JsonProperty("identification") final Identification identification,
					   @JsonProperty("email") final List<Email> email,
					   @JsonProperty("privacyFlag") final String privacyFlag,
					   @JsonProperty("securityCode") final String securityCode,
					   @JsonProperty("authorizedUsers") final List<String> authorizedUsers,
					   @JsonProperty("creditClass") final String creditClass,
					   @JsonProperty("customerComments") final List<CustomerComment> customerComments) {
        this.divisionID = divisionID;
		this.accountNumber = accountNumber;
		this.billingStationLevel1Code = billingStationLevel1Code;
		this.billingStationLevel2Code = billingStationLevel2Code;
		this.sourceFTACode = sourceFTACode;
		this.customerNumber = customerNumber;
		this.customerType = customerType;
		this.customerStatus = customerStatus;
		this.customerCategory = customerCategory;
		this.locationNumber = locationNumber;
		this.name = name;
		// Lists are stored without copying, so changes made through the original reference appear
		// in what getPhone, getAddress, getEmail, getAuthorizedUsers and getCustomerComments
		// return.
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

	public String getBillingStationLevel1Code() {return billingStationLevel1Code;}

	public String getBillingStationLevel2Code() {return billingStationLevel2Code;}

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

	public String getLocationNumber() {
			return locationNumber;
	}

	public Name getName() {
			return name;
	}

	/**
	 * Returns the held list itself, so a caller that modifies it changes this record's contents.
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
