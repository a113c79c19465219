/*
 * Holds one Jackson-built price row: a date range, tier and quantity bounds, an amount and its
 * classifying strings. The JSON constructor copies each field and derives two keys from the ids.
 * The three predicates let a caller test a row against an effective date, a month count and a
 * quantity. Each predicate reads only fields set in the constructor, and nothing changes them
 * after that.
 */
package com.lanrofen.gateway.data.priceplan.v3;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.time.LocalDate;

public class CalculatedPrice extends BaseJacksonSerializable {
	
	/**
	 * Key built from the pc version id and the sequence id.
	 */
	private String primaryId;
	private Integer sequenceId;
	private String pcVersionId;
	private String pricePlanId;
	/**
	 * Derived as pricePlanId + "-" + pcVersionId, so plan "P1" with version "7" gives "P1-7".
	 */
	private String versionedPricePlanId;
	private String planType;
	private LocalDate startDate;
	private LocalDate endDate;
	private String instanceId;
	private String level1;
	private String level2;
	private String level3;
	private String level4From;
	private String level4To;
	private BigDecimal amount;
	private String amountType;
	private String biller;
	private Integer tierFrom;
	private Integer tierTo;
	/**
	 * Filled from the JSON property "customerType". The creator reads no "serviceLocationType"
	 * property.
	 */
	private String serviceLocationType;
	private Integer quantityFrom;
	private Integer quantityTo;
	private Integer priority;

	/**
	 * Package-private no-argument constructor; it leaves every field null, including the two
	 * derived keys.
	 */
	CalculatedPrice(){
		super();
	}

	@JsonCreator
	public CalculatedPrice( 
			@JsonProperty("sequenceId") Integer sequenceId,
			@JsonProperty("pricePlanId") String pricePlanId,
			@JsonProperty("pcVersionId") String pcVersionId, 
			@JsonProperty("planType") String planType,
			@JsonProperty("startDate") LocalDate startDate, 
			@JsonProperty("endDate") LocalDate endDate,
			@JsonProperty("instanceId") String instanceId, 
			@JsonProperty("level1") String level1, 
			@JsonProperty("level2") String level2,
			@JsonProperty("level3") String level3, 
			@JsonProperty("level4From") String level4From, 
			@JsonProperty("level4To") String level4To,
			@JsonProperty("amount") BigDecimal amount,
			@JsonProperty("amountType") String amountType, 
			@JsonProperty("biller") String biller, 
			@JsonProperty("tierFrom") Integer tierFrom,
			@JsonProperty("tierTo") Integer tierTo, 
			@JsonProperty("customerType") String customerType,
			@JsonProperty("quantityFrom") Integer quantityFrom, 
			@JsonProperty("quantityTo") Integer quantityTo,
			@JsonProperty("priority") Integer priority) {
		super();
		// Plain string concatenation with no separator: pcVersionId "V2" and sequenceId 13 give
		// "V213". A null operand becomes the text "null".
		this.primaryId = pcVersionId+sequenceId;
		this.sequenceId = sequenceId;
		this.pricePlanId = pricePlanId;
		this.pcVersionId = pcVersionId;
		this.versionedPricePlanId = pricePlanId+"-"+pcVersionId;
		this.planType = planType;
		this.startDate = startDate;
		this.endDate = endDate;
		this.instanceId = instanceId;
		this.level1 = level1;
		this.level2 = level2;
		this.level3 = level3;
		this.level4From = level4From;
		this.level4To = level4To;
		this.amount = amount;
		this.amountType = amountType;
		this.biller = biller;
		this.tierFrom = tierFrom;
		this.tierTo = tierTo;
		// The JSON name and the field name differ here, so renaming either side changes what gets
		// deserialized.
		this.serviceLocationType = customerType;
		this.quantityFrom = quantityFrom;
		this.quantityTo = quantityTo;
		this.priority = priority;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public Integer getSequenceId() {
		return sequenceId;
	}

	public String getPcVersionId() {
		return pcVersionId;
	}

	public String getPricePlanId() {
		return pricePlanId;
	}

	public String getVersionedPricePlanId() {
		return versionedPricePlanId;
	}

	public String getPlanType() {
		return planType;
	}

	public LocalDate getStartDate() {
		return startDate;
	}

	public LocalDate getEndDate() {
		return endDate;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getLevel1() {
		return level1;
	}

	public String getLevel2() {
		return level2;
	}

	public String getLevel3() {
		return level3;
	}

	public String getLevel4From() {
		return level4From;
	}

	public String getLevel4To() {
		return level4To;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getAmountType() {
		return amountType;
	}

	public String getBiller() {
		return biller;
	}

	public Integer getTierFrom() {
		return tierFrom;
	}

	public Integer getTierTo() {
		return tierTo;
	}

	public String getServiceLocationType() {
		return serviceLocationType;
	}

	public Integer getQuantityFrom() {
		return quantityFrom;
	}

	public Integer getQuantityTo() {
		return quantityTo;
	}

	public Integer getPriority() {
		return priority;
	}
	
	/**
	 * Determines if an effective price date lies between the start date and the end date
	 * 
	 * Price falls between if the effectiveDate matches the end date or if the start date is prior to the effective date
	 * while the end date is after the effective date
	 * 
	 * @param effectiveDate {@link LocalDate} The effective date
	 * @return True if it lies within the range, false otherwise
	 */
	public boolean isEffectiveDateBetweenStartAndEndDate(LocalDate effectiveDate){
		// With an end date, the end day itself counts but the start day does not. For a start on
		// day 1 and an end on day 10, day 10 and day 5 match, while day 1 does not. startDate must
		// be non-null here. A null effectiveDate only gets past the equals check, because
		// isBefore(null) throws.
		if(endDate != null){
			return endDate.equals(effectiveDate) || (startDate.isBefore(effectiveDate) && endDate.isAfter(effectiveDate));
		}
		// With no end date the range is open-ended: any day after startDate matches, but startDate
		// itself does not.
		return startDate.isBefore(effectiveDate);
	}
	
	/**
	 * A null bound means that side is unbounded, and a set bound is inclusive. For tierFrom 3 and
	 * tierTo null, months 3 gives true and 2 gives false. If both bounds are null, the first
	 * clause short-circuits, so even a null argument returns true. Otherwise unboxing a null
	 * argument throws.
	 */
	public Boolean doesMonthsSinceServiceStartedLieBetweenTier(Integer monthsSinceServiceStarted){
		return ((tierFrom == null && tierTo == null) || (tierTo == null && monthsSinceServiceStarted >= tierFrom) || (tierFrom == null && monthsSinceServiceStarted <= tierTo) || (tierFrom != null && tierTo != null && tierFrom <= monthsSinceServiceStarted && tierTo >= monthsSinceServiceStarted));	
	}
	
	/**
	 * To be used when determining if the quantity qualifies for the discount
	 * @param quantity Quantity for a service ie: number of boxes
	 * @return True if quanity qualifies, false otherwise
	 */
	public Boolean doesQuanityQualifyForDiscount(Integer quantity){
		// Same bound rules as the tier check: both inclusive, and null means open. For
		// quantityFrom 10 and quantityTo 20, quantity 20 qualifies and 21 does not. A null
		// quantity is safe only when both bounds are null.
		return ((quantityFrom == null && quantityTo == null) || (quantityTo == null && quantity >= quantityFrom) || (quantityFrom == null && quantity <= quantityTo) || (quantityFrom != null && quantityTo != null && quantityFrom <= quantity && quantityTo >= quantity));	
	}
	
}
