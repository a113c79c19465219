package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class used to populate combination of code/description pairs 
 * 	-> includes billing enterprise code (RES, HSP, BUS, ...)
 * 	-> as well as description (Residential, Hospitality, Business, ...)
 * 
 * 	Class can also be used generally as a holder for a description and a code
 */
public class CodeDescription extends BaseJacksonSerializable {
		
	/**
	 * Biller code value (CASH, PAY01, STR07, etc..)	   
	 */		
	private final String billerCode;
		
	/**
	 * Code value (RES, HSP, BUS, ...)
	 */
	private final String enterpriseCode;
	
	/**
	 * description of the value (Real Estate, Hospitality, Satellite, ...)
	 */
	private final String description;
	
	/**
	 * longer form description of the value
	 */
	private final String longDescription;

	
	/**
	 * @param billerCode	Biller code value (CASH, PAY01, STR07, etc..)
	 * @param enterpriseCode	Code value (RES, HSP, BUS, ...)
	 * @param description	description of the value (Real Estate, Hospitality, Satellite, ...)
	 * @param longDescription	longer form description of the value
	 */
	@JsonCreator
	public CodeDescription(@JsonProperty("billerCode") String billerCode, 
			@JsonProperty("enterpriseCode") String enterpriseCode,
			@JsonProperty("description") String description,
			@JsonProperty("longDescription") String longDescription) {
		// Generic code and description holder, used here for location type, VIP code, frequency,
		// delinquency status, auto payment type and status, and salutation. A source need not fill
		// all four fields, so any of them may be null. The four Strings are positional and match
		// AccountType's order; a swapped pair still compiles.
		this.billerCode = billerCode;
		this.enterpriseCode = enterpriseCode;
		this.description = description;
		this.longDescription = longDescription;
	}



	public String getBillerCode() {
		return billerCode;
	}


	public String getEnterpriseCode() {
		return enterpriseCode;
	}


	public String getDescription() {
		return description;
	}


	public String getLongDescription() {
		return longDescription;
	}
	
}
