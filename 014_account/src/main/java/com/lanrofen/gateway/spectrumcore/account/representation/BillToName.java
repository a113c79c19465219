package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A class to hold the bill to social data
 */
public class BillToName extends BaseJacksonSerializable {

	/**
	 * An object containing code and description for the salutation
	 */
	private final CodeDescription salutation;
	
	/**
	 * The bill to name standardized for last name
	 */
	private final String last;
	
	/**
	 * The bill to name standardized for middle name
	 */
	private final String middle;
	
	/**
	 * The bill to name standardized for first name
	 */
	private final String first;
	
	/**
	 * Parameters run last, middle, first. All are Strings, so a positional caller that swaps them
	 * still compiles. A missing key leaves that part of the name null.
	 */
	@JsonCreator
	public BillToName(@JsonProperty("salutation") CodeDescription salutation,
			@JsonProperty("last") String last,
			@JsonProperty("middle") String middle,
			@JsonProperty("first") String first) {
		this.salutation = salutation;
		this.last = last;
		this.middle = middle;
		this.first = first;
	}

	public CodeDescription getSalutation() {
		return salutation;
	}

	public String getLast() {
		return last;
	}

	public String getMiddle() {
		return middle;
	}

	public String getFirst() {
		return first;
	}	
}
