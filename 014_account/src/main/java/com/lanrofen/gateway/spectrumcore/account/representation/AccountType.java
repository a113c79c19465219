package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class used to populate AccountType fields 
 * 	-> includes billing enterprise code (RES, HSP, BUS, ...)
 * 	-> as well as description (Residential, Hospitality, Business, ...)
 */
public class AccountType extends BaseJacksonSerializable {
			
	/**
	 * E.g. SLB, FTX..
	 */
	private final String billerCode;
	
	/**
	 * E.g. HSP, MDU, RES, BUS..
	 */
	private final String enterpriseCode;
	
	/**
	 * E.g Residential, Hospitality..
	 */
	private final String description;
	
	/**
	 * E.g. TEST, HOSP, MOBILE..
	 */
	private final String longDescription;

	
	/**
	 * @param billerCode	-> E.g. SLB, FTX..
	 * @param enterpriseCode	-> E.g. HSP, MDU, RES, BUS..
	 * @param description	-> E.g Residential, Hospitality..
	 * @param longDescription	-> E.g. TEST, HOSP, MOBILE..
	 */
	@JsonCreator
	public AccountType(@JsonProperty("billerCode") String billerCode, 
			@JsonProperty("enterpriseCode") String enterpriseCode,
			@JsonProperty("description") String description,
			@JsonProperty("longDescription") String longDescription) {
		// The four arguments are positional and all Strings, so swapping two of them still
		// compiles. Keep the order billerCode, enterpriseCode, description, longDescription, the
		// same as CodeDescription.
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
