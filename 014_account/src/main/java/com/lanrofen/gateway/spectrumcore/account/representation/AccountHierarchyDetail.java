package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountHierarchyDetail extends BaseJacksonSerializable {
	
	/**
	 * ID associated with this hierarchy
	 */
	private final String hierarchyID;
	
	/**
	 * level from the root on which top-most account entity resides
	 * 	-> "0" - root
	 * 	-> "1" - top-most account (Hotel, bulk billed condo)
	 */
	private final String level;
	
	/**
	 * Child account number
	 */
	private final String accountNumber;

	
	/**
	 * 
	 * @param hierarchyID ID associated with this hierarchy
	 * @param level -> "0" - root, 
	 * 
	 * 				-> "1" - top-most account (Hotel, bulk billed condo)
	 * @param accountNumber Child account number
	 */
	@JsonCreator
	public AccountHierarchyDetail(@JsonProperty("hierarchyID") String hierarchyID, 
			@JsonProperty("level") String level,
			@JsonProperty("accountNumber") String accountNumber) {
		this.hierarchyID = hierarchyID;
		// level is text, so compare it with "0" or "1" as strings rather than numbers. It is null
		// when the key is absent.
		this.level = level;
		this.accountNumber = accountNumber;
	}


	public String getHierarchyID() {
		return hierarchyID;
	}


	public String getLevel() {
		return level;
	}


	public String getAccountNumber() {
		return accountNumber;
	}

}
