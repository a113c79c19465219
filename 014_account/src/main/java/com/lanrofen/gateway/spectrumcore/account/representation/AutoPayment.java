package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AutoPayment extends BaseJacksonSerializable {
	
	/**
	 * An object containing code and description for the description of auto payment
	 */		
	private final CodeDescription type;
		
	/**
	 * An object containing code and description for the status
	 */
	private final CodeDescription status;
	
	/**
	 * The restrictions regarding the auto payment type
	 */
	private final List<Restriction> restriction;
		
	
	/**
	 * Jackson binds these three keys by name. A key missing from the JSON leaves its field null,
	 * and that includes the restriction list, which is kept as passed without a copy.
	 */
	@JsonCreator
	public AutoPayment(@JsonProperty("type") CodeDescription type, 
			@JsonProperty("status") CodeDescription status,
			@JsonProperty("restriction") List<Restriction> restriction) {
		this.type = type;
		this.status = status;
		this.restriction = restriction;
		
	}

	public CodeDescription getType() {
		return type;
	}

	public CodeDescription getStatus() {
		return status;
	}

	public List<Restriction> getRestriction() {
		return restriction;
	}
}
