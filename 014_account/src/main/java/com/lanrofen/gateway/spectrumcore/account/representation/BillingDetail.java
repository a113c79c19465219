package com.lanrofen.gateway.spectrumcore.account.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * A class to hold the billing details
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BillingDetail {

	/**
	 * The current statement ID of the bill period
	 */
	private final String currentStatementId;
	
	/**
	 * code assigned to a format of a bill for a consumer
	 */
	private final String statementCode;
	
	/**
	 * The AC code: Defines the AC day of month that statements are billed.  Returned as string
	 */
	private final String cycleDay;
	
	/**
	 * Start of the bill period, or the date that the statement was sent
	 */
	private final String fromDate;
	
	/**
	 * End date of service or date of last charge on the bill period 
	 */
	private final String thruDate;
	
	/**
	 * The total amount due for the last statement sent to a consumer
	 */
	private final BigDecimal amountDue;
	
	/**
	 * An object containing code and description for bill frequency 
	 */
	private final CodeDescription frequency;
	
	/**
	 * The type of tax jurisdiction (STH, NIH, etc.)
	 */
	private final String taxGroup;
	
	/**
	 * The Dunning group
	 */
	private final String dunningGroup;
	
	/**
	 * Flag According to CIS.  Displays as string 
	 */
	private final String futureDatedFlag;
	
	/**
	 * Flag According to CIS.  Displays as string 
	 */
	private final String ebppFlag;
	
	/**
	 * Flag According to CIS.  Displays as string 
	 */
	private final String paperlessFlag;
	
	/**
	 * The current billed balance of an account
	 */
	private final BigDecimal currentBalance;
	
	/**
	 * The date a customer made a payment
	 */
	private final String lastPaymentDate;
	
	/**
	 * The amount of the last payment made on the account
	 */
	private final BigDecimal lastPaymentAmount;
	
	/**
	 * The pending balance of the account, this is the running balance of the transactions on the account that have not yet been billed
	 * to the consumer
	 */
	private final BigDecimal pendingPayment;
	
	/**
	 * An object containing code and description for delinquency status 
	 */
	private final CodeDescription delinquencyStatus;
	
	/**
	 * The promise to pay date
	 */
	private final String promiseToPayDate;
	
	/**
	 * The bill to name of the account
	 */
	private final BillToName billToName;
	
	/**
	 * The bill to address of the account
	 */
	private final BillToAddress billToAddress;
	
	/**
	 * The auto payment setup of the account
	 */
	private final AutoPayment autoPayment;
	
	/**
	 * The number of days a consumer has not paid an invoice
	 */
	private final Integer daysDelinquent;
	
	/**
	 * The amount delinquent according to the billing system
	 */
	private final BigDecimal delinquencyAmount;
	
	/**
	 * The amount delinquent in the 1st 30, 60 & 90 days
	 */
	private final BigDecimal cycle1Amount;
	
	/**
	 * The amount delinquent in the 1st 30, 60 & 90 days
	 */
	private final BigDecimal cycle2Amount;
	
	/**
	 * The amount delinquent in the 1st 30, 60 & 90 days
	 */
	private final BigDecimal cycle3Amount;
	
	/**
	 * The amount delinquent after any payment arrangements have been taken into account
	 */
	private final BigDecimal adjustedDelinquencyAmount;
	
	/**
	 * The debit date.  Displays a string
	 */
	private final String debitDate;
	
	
	
	/**
	 * Unlike the other representations, this class does not extend BaseJacksonSerializable. With
	 * NON_NULL on the class, every null field is dropped on write, so a sparsely filled instance
	 * serializes only the keys it holds. The Builder below depends on this order of 28 parameters.
	 */
	@JsonCreator
	public BillingDetail(@JsonProperty("currentStatementId") String currentStatementId, 
			@JsonProperty("statementCode") String statementCode,
			@JsonProperty("cycleDay") String cycleDay,
			@JsonProperty("fromDate") String fromDate,
			@JsonProperty("thruDate") String thruDate,
			@JsonProperty("amountDue") BigDecimal amountDue,
			@JsonProperty("frequency") CodeDescription frequency,
			@JsonProperty("taxGroup") String taxGroup,
			@JsonProperty("dunningGroup") String dunningGroup,
			@JsonProperty("futureDatedFlag") String futureDatedFlag,
			@JsonProperty("ebppFlag") String ebppFlag,
			@JsonProperty("paperlessFlag") String paperlessFlag,
			@JsonProperty("currentBalance") BigDecimal currentBalance,
			@JsonProperty("lastPaymentDate") String lastPaymentDate,
			@JsonProperty("lastPaymentAmount") BigDecimal lastPaymentAmount,
			@JsonProperty("pendingPayment") BigDecimal pendingPayment,
			@JsonProperty("delinquencyStatus") CodeDescription delinquencyStatus,
			@JsonProperty("promiseToPayDate") String promiseToPayDate,
			@JsonProperty("billToName") BillToName billToName,
			@JsonProperty("billToAddress") BillToAddress billToAddress,		
			@JsonProperty("autoPayment") AutoPayment autoPayment,
			@JsonProperty("daysDelinquent") Integer daysDelinquent,
			@JsonProperty("delinquencyAmount") BigDecimal delinquencyAmount,
			@JsonProperty("cycle1Amount") BigDecimal cycle1Amount,
			@JsonProperty("cycle2Amount") BigDecimal cycle2Amount,
			@JsonProperty("cycle3Amount") BigDecimal cycle3Amount,
			@JsonProperty("adjustedDelinquencyAmount") BigDecimal adjustedDelinquencyAmount,
			@JsonProperty("debitDate") String debitDate) {
		// Every field is assigned as passed, with no checks. daysDelinquent is an Integer, so an
		// absent value stays null instead of becoming 0.
		this.currentStatementId = currentStatementId;
		this.statementCode = statementCode;
		this.cycleDay = cycleDay;
		this.fromDate = fromDate;
		this.thruDate = thruDate;
		this.amountDue = amountDue;
		this.frequency = frequency;
		this.taxGroup = taxGroup;
		this.dunningGroup = dunningGroup;
		this.futureDatedFlag = futureDatedFlag;
		this.ebppFlag = ebppFlag;
		this.paperlessFlag = paperlessFlag;
		this.currentBalance = currentBalance;
		this.lastPaymentDate = lastPaymentDate;
		this.lastPaymentAmount = lastPaymentAmount;
		this.pendingPayment = pendingPayment;
		this.delinquencyStatus = delinquencyStatus;
		this.promiseToPayDate = promiseToPayDate;
		this.billToName = billToName;
		this.billToAddress = billToAddress;
		// billToName, billToAddress and autoPayment are nested objects stored by reference. Each
		// is null when its key is absent.
		this.autoPayment = autoPayment;
		this.daysDelinquent = daysDelinquent;
		this.delinquencyAmount = delinquencyAmount;
		this.cycle1Amount = cycle1Amount;
		this.cycle2Amount = cycle2Amount;
		this.cycle3Amount = cycle3Amount;
		this.adjustedDelinquencyAmount = adjustedDelinquencyAmount;
		this.debitDate = debitDate;
	}

	public String getCurrentStatementId() {
		return currentStatementId;
	}

	public String getStatementCode() {
		return statementCode;
	}

	public String getCycleDay() {
		return cycleDay;
	}

	public String getFromDate() {
		return fromDate;
	}

	public String getThruDate() {
		return thruDate;
	}

	public BigDecimal getAmountDue() {
		return amountDue;
	}

	public CodeDescription getFrequency() {
		return frequency;
	}

	public String getTaxGroup() {
		return taxGroup;
	}

	public String getDunningGroup() {
		return dunningGroup;
	}

	public String getFutureDatedFlag() {
		return futureDatedFlag;
	}

	public String getEbppFlag() {
		return ebppFlag;
	}

	public String getPaperlessFlag() {
		return paperlessFlag;
	}

	public BigDecimal getCurrentBalance() {
		return currentBalance;
	}

	public String getLastPaymentDate() {
		return lastPaymentDate;
	}

	public BigDecimal getLastPaymentAmount() {
		return lastPaymentAmount;
	}

	public BigDecimal getPendingPayment() {
		return pendingPayment;
	}

	public CodeDescription getDelinquencyStatus() {
		return delinquencyStatus;
	}

	public String getPromiseToPayDate() {
		return promiseToPayDate;
	}

	public BillToName getBillToName() {
		return billToName;
	}

	public BillToAddress getBillToAddress() {
		return billToAddress;
	}

	public AutoPayment getAutoPayment() {
		return autoPayment;
	}

	public Integer getDaysDelinquent() {
		return daysDelinquent;
	}

	public BigDecimal getDelinquencyAmount() {
		return delinquencyAmount;
	}

	public BigDecimal getCycle1Amount() {
		return cycle1Amount;
	}

	public BigDecimal getCycle2Amount() {
		return cycle2Amount;
	}

	public BigDecimal getCycle3Amount() {
		return cycle3Amount;
	}

	public BigDecimal getAdjustedDelinquencyAmount() {
		return adjustedDelinquencyAmount;
	}

	public String getDebitDate() {
		return debitDate;
	}
	
	/**
	 * Builds a partial BillingDetail that holds only the bill-to address, statement code and
	 * paperless flag. Any of the three left unset stays null.
	 */
	public static class Builder {
		BillToAddress billToAddress;
		String statementCode;
		String paperlessFlag;
		
		public Builder withBillToAddress(BillToAddress billToAddress) {
			this.billToAddress = billToAddress;
			return this;
		}

		public Builder withStatementCode(String statementCode) {
			this.statementCode = statementCode;
			return this;
		}

		public Builder withPaperlessFlag(String paperlessFlag) {
			this.paperlessFlag = paperlessFlag;
			return this;
		}

		/**
		 * The arguments are positional: statementCode fills slot 2, paperlessFlag slot 12 and
		 * billToAddress slot 20 of 28. If constructor parameters are added or reordered, recount
		 * these slots; a String landing in the wrong String slot compiles silently. Because of
		 * NON_NULL, the result serializes to these three keys at most. Each call returns a new
		 * instance.
		 */
		public BillingDetail build() {
			
			return new BillingDetail(null, statementCode, null, null, null, null, null, null, 
					null, null, null, paperlessFlag, null, null, 
					null, null, null, null, null, billToAddress, null, null, 
					null, null, null, null, null, null);
		}
	}
}
