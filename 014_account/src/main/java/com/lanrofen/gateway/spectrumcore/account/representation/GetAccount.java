/*
 * Immutable holder for one account record that Jackson builds from JSON through the annotated
 * constructor and writes back out through the getters. Each top-level property maps to one field,
 * while nested objects such as the account type, account detail and hierarchy entries are bound
 * into their own representation types. Lists are kept as the instances passed in. With NON_NULL
 * inclusion, any property absent from the input stays null and is left out when the object is
 * serialized again.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Class used to hold nodes of information regarding a user's
 * 		-Product info
 *  	-Street address and billing address
 *  	-Account information
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetAccount extends BaseJacksonSerializable {
	
		/**
		 * This element is used to uniquely ID the division the account is active in
		 */
		private final String divisionID;
	
		/**
		 * This element is a key field which contains the account number for the active account
		 */
		 private final String accountNumber;
		
		/**
		 * Kept as raw text like every other identifier here. Nothing in this class parses or
		 * validates it, so any format checks belong to the callers.
		 */
		private final String customerNumber;	
		
	
		private final String locationNumber;
		
		/**
		 * The three billing station codes, 0, 1 and 2, are separate strings. The class does not
		 * relate them or check them against each other.
		 */
		private final String billingStationLevel0Code;
		
		private final String billingStationLevel1Code;
		
		private final String billingStationLevel2Code;
		
		private final String sourceFTACode;
		
		/**
		 * AccountPOJO; holds the account type for this particular account
		 */
		private final AccountType accountType;
		
		/**
		 * The status values are plain strings rather than enums, so an unrecognised code passes
		 * through unchanged instead of failing deserialization.
		 */
		private final String accountStatus;
		
		private final String billerAccountStatus;
		
		/**
		 * The dates stay as strings in whatever format the source sends. No parsing happens here,
		 * so comparing or ordering them needs a parse first.
		 */
		private final String connectDate;
		
		private final String disconnectDate;
		
		private final String classification;
		
				
		/**
		 * nameParty; holds a pojo which populates information regarding the account's name 
		 */		
		private final Name name;
		
		/**
		 * serviceAddressParty
		 */
		private final ServiceAddress serviceAddress;
		
		/**
		 * May be null or empty. The constructor stores the list reference as given, so a caller
		 * that changes that list changes what this object serializes.
		 */
		private final List<Phone> phone;
		
		private final List<LineOfBusinessDetail> lineOfBusinessDetail;
		
		/**
		 * Nested balances, pay-per-view figures and the list of billing details for the account.
		 */
		private final AccountDetail accountDetail;
		
		private final String accountSegment;
		
		/**
		 * Each entry pairs a hierarchy ID with a level string and a child account number. Entries
		 * keep the order they had in the input.
		 */
		private final List<AccountHierarchyDetail> accountHierarchyDetail;
		
		private final String accountFraudStatus;
		
	
		/**
		 * Jackson matches JSON properties to these parameters by the names in the annotations, not
		 * by parameter position. A property missing from the input arrives as null.
		 */
		@JsonCreator
		public GetAccount(@JsonProperty("divisionID") String divisionID,
				@JsonProperty("accountNumber") String accountNumber,
				@JsonProperty("customerNumber") String customerNumber,
				@JsonProperty("locationNumber") String locationNumber,
				@JsonProperty("billingStationLevel0Code") String billingStationLevel0Code,
				@JsonProperty("billingStationLevel1Code") String billingStationLevel1Code,
				@JsonProperty("billingStationLevel2Code") String billingStationLevel2Code,
				@JsonProperty("sourceFTACode") String sourceFTACode,
		 		@JsonProperty("accountType") AccountType accountType,
		 		@JsonProperty("accountStatus") String accountStatus,
		 		@JsonProperty("billerAccountStatus") String billerAccountStatus,
		 		@JsonProperty("connectDate") String connectDate,
		 		@JsonProperty("disconnectDate") String disconnectDate,
		 		@JsonProperty("classification") String classification,
		 		@JsonProperty("name") Name name,
		 		@JsonProperty("serviceAddress") ServiceAddress serviceAddress,
		 		@JsonProperty("phone") List<Phone> phone,
		 		@JsonProperty("lineOfBusinessDetail") List<LineOfBusinessDetail> lineOfBusinessDetail,
		 		@JsonProperty("accountDetail") AccountDetail accountDetail,
		 		@JsonProperty("accountSegment") String accountSegment,
		 		@JsonProperty("accountHierarchyDetail") List<AccountHierarchyDetail> accountHierarchyDetail,
		 		@JsonProperty("accountFraudStatus") String accountFraudStatus) {
			// These are plain assignments with no null checks or copies, so any field may end up
			// null.
			this.divisionID = divisionID;
			this.accountNumber = accountNumber;
			this.customerNumber = customerNumber;
			this.locationNumber = locationNumber;
			this.billingStationLevel0Code = billingStationLevel0Code;
			this.billingStationLevel1Code = billingStationLevel1Code;
			this.billingStationLevel2Code = billingStationLevel2Code;
			this.sourceFTACode = sourceFTACode;
			this.accountType = accountType;
			this.accountStatus = accountStatus;
			this.billerAccountStatus = billerAccountStatus;
			this.connectDate = connectDate;
			this.disconnectDate = disconnectDate;
			this.classification = classification;
			this.name = name;
			this.serviceAddress = serviceAddress;
			this.phone = phone;
			this.lineOfBusinessDetail = lineOfBusinessDetail;
			this.accountDetail = accountDetail;
			this.accountSegment = accountSegment;
			this.accountHierarchyDetail = accountHierarchyDetail;
			this.accountFraudStatus = accountFraudStatus;
		}


		public String getDivisionID() {
			return divisionID;
		}


		public String getAccountNumber() {
			return accountNumber;
		}


		public String getCustomerNumber() {
			return customerNumber;
		}


		public String getLocationNumber() {
			return locationNumber;
		}


		public String getBillingStationLevel0Code() {
			return billingStationLevel0Code;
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


		public AccountType getAccountType() {
			return accountType;
		}


		public String getAccountStatus() {
			return accountStatus;
		}


		public String getBillerAccountStatus() {
			return billerAccountStatus;
		}


		public String getConnectDate() {
			return connectDate;
		}


		public String getDisconnectDate() {
			return disconnectDate;
		}


		public String getClassification() {
			return classification;
		}


		public Name getName() {
			return name;
		}


		public ServiceAddress getServiceAddress() {
			return serviceAddress;
		}


		/**
		 * Returns the stored list itself, which is null when the input had no phone property.
		 */
		public List<Phone> getPhone() {
			return phone;
		}


		public List<LineOfBusinessDetail> getLineOfBusinessDetail() {
			return lineOfBusinessDetail;
		}


		/**
		 * Null when the input had no accountDetail, so callers must check before reading balances
		 * or billing details.
		 */
		public AccountDetail getAccountDetail() {
			return accountDetail;
		}


		public String getAccountSegment() {
			return accountSegment;
		}


		public List<AccountHierarchyDetail> getAccountHierarchyDetail() {
			return accountHierarchyDetail;
		}


		/**
		 * Serialized as accountFraudStatus, and omitted when it is null.
		 */
		public String getAccountFraudStatus() {
			return accountFraudStatus;
		}

}
