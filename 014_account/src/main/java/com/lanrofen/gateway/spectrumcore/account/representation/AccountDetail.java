package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

public class AccountDetail extends BaseJacksonSerializable {

	
	/**
	 * the total amount due on the account
	 */
	private final BigDecimal totalCurrentBalance;
	
	/**
	 * the total amount of last payment
	 */
	private final BigDecimal totalLastPayment;
	
	/**
	 * total balance that is due 
	 */
	private final BigDecimal totalAmountDue;
	
	/**
	 * pay per view account balance
	 */
	private final BigDecimal ppvAccountBalance;
	
	/**
	 * maximum amount of credit the customer can spend
	 */
	private final BigDecimal ppvCreditLimit;
	
	/**
	 * amount waiting to be billed
	 */
	private final BigDecimal ppvPending;
	
	/**
	 * the remaining credit limit
	 */
	private final BigDecimal ppvRemainingCreditLimit;
	
	/**
	 * the audit creation date
	 */
	private final String auditCreationDate;
	
	/**
	 * the beginning date of suspension 
	 */
	private final String suspensionBeginDate;
	
	/**
	 * the end date of suspension
	 */
	private final String suspensionEndDate;
	
	/**
	 * an account locator
	 */
	private final CodeDescription locationType;

	/**
	 * flag for if the account is for a bulk customer
	 */
	private final String bulkFlag;
	
	/**
	 * a card type 
	 * GOLD, PLATINUM, TITANIUM, SAPPHIRE
	 */
	private final CodeDescription vipCode;
	
	/**
	 * an object which includes abbreviated customer information
	 */
	private final ResponsibleParty responsibleParty;
	
	/**
	 * an object which holds identification numbers used for authorization
	 */
	private final Identification identification;
	
	/**
	 * a list of billing information
	 */
	private final List<BillingDetail> billingDetails;

	/**
	 * 
	 * @param totalCurrentBalance the total amount due on the account
	 * @param totalLastPayment  the total amount of last payment
	 * @param totalAmountDue  total balance that is due 
	 * @param ppvAccountBalance  pay per view account balance
	 * @param ppvCreditLimit  maximum amount of credit the customer can spend
	 * @param ppvPending  amount waiting to be billed
	 * @param ppvRemainingCreditLimit  the remaining credit limit
	 * @param auditCreationDate  the audit creation date
	 * @param suspensionBeginDate  the beginning date of suspension 
	 * @param suspensionEndDate  the end date of suspension
	 * @param locationType an account locator
	 * @param bulkFlag flag for if the account is for a bulk customer
	 * @param vipCode a card type (GOLD, PLATINUM, TITANIUM, SAPPHIRE)
	 * @param responsibleParty an object which includes abbreviated customer information
	 * @param identification an object which holds identification numbers used for authorization
	 * @param billingDetails a list of billing information
	 */
	@JsonCreator
	public AccountDetail(
			@JsonProperty("totalCurrentBalance") BigDecimal totalCurrentBalance,
			@JsonProperty("totalLastPayment") BigDecimal totalLastPayment,
			@JsonProperty("totalAmountDue") BigDecimal totalAmountDue, 
			@JsonProperty("ppvAccountBalance") BigDecimal ppvAccountBalance,
			@JsonProperty("ppvCreditLimit") BigDecimal ppvCreditLimit,
			@JsonProperty("ppvPending") BigDecimal ppvPending,
			@JsonProperty("ppvRemainingCreditLimit") BigDecimal ppvRemainingCreditLimit,
			@JsonProperty("auditCreationDate") String auditCreationDate,
			@JsonProperty("suspensionBeginDate") String suspensionBeginDate,
			@JsonProperty("suspensionEndDate") String suspensionEndDate, 
			@JsonProperty("locationType") CodeDescription locationType,
			@JsonProperty("bulkFlag") String bulkFlag,
			@JsonProperty("vipCode") CodeDescription vipCode,
			@JsonProperty("responsibleParty") ResponsibleParty responsibleParty,
			@JsonProperty("identification") Identification identification,
			@JsonProperty("billingDetails") List<BillingDetail> billingDetails) {
		// Money fields stay BigDecimal so the scale from JSON survives; "12.50" keeps two
		// decimals. Compare them with compareTo, because equals treats 12.5 and 12.50 as different
		// values.
		this.totalCurrentBalance = totalCurrentBalance;
		this.totalLastPayment = totalLastPayment;
		this.totalAmountDue = totalAmountDue;
		this.ppvAccountBalance = ppvAccountBalance;
		this.ppvCreditLimit = ppvCreditLimit;
		this.ppvPending = ppvPending;
		this.ppvRemainingCreditLimit = ppvRemainingCreditLimit;
		// Dates are kept as the raw strings from JSON and are never parsed here, so any format
		// check falls to the reader.
		this.auditCreationDate = auditCreationDate;
		this.suspensionBeginDate = suspensionBeginDate;
		this.suspensionEndDate = suspensionEndDate;
		this.locationType = locationType;
		this.bulkFlag = bulkFlag;
		this.vipCode = vipCode;
		this.responsibleParty = responsibleParty;
		this.identification = identification;
		// The list is stored as passed, not copied, and getBillingDetails returns that same
		// reference. It is null when the key is missing.
		this.billingDetails = billingDetails;
	}


	public BigDecimal getTotalCurrentBalance() {
		return totalCurrentBalance;
	}

	public BigDecimal getTotalLastPayment() {
		return totalLastPayment;
	}

	public BigDecimal getTotalAmountDue() {
		return totalAmountDue;
	}

	public BigDecimal getPpvAccountBalance() {
		return ppvAccountBalance;
	}

	public BigDecimal getPpvCreditLimit() {
		return ppvCreditLimit;
	}

	public BigDecimal getPpvPending() {
		return ppvPending;
	}

	public String getAuditCreationDate() {
		return auditCreationDate;
	}

	public String getSuspensionBeginDate() {
		return suspensionBeginDate;
	}

	public String getSuspensionEndDate() {
		return suspensionEndDate;
	}

	public CodeDescription getLocationType() {
		return locationType;
	}

	public String getBulkFlag() {
		return bulkFlag;
	}

	public CodeDescription getVipCode() {
		return vipCode;
	}

	public BigDecimal getPpvRemainingCreditLimit() {
		return ppvRemainingCreditLimit;
	}

	public ResponsibleParty getResponsibleParty() {
		return responsibleParty;
	}

	public Identification getIdentification() {
		return identification;
	}

	public List<BillingDetail> getBillingDetails() {
		return billingDetails;
	}
	
}
