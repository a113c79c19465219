/*
 * Carries one dispatch reason code as a code plus its display text. Jackson builds it from the
 * JSON properties value and displayText through the annotated constructor, and callers read it
 * through getters only.
 */
package com.lanrofen.gateway.data.dispatchreasoncodes.v2;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DispatchReasonCode extends BaseJacksonSerializable {

	public static final String DATA_GRID_MAP_NAME = "dispatchreasoncodes.v2";
	
	/**
	 * Both fields stay null when the package-private no-arg constructor is used.
	 */
	private String value;
	private String displayText;
	
	@JsonCreator
	public DispatchReasonCode(
				@JsonProperty(value="value") String value,
				@JsonProperty(value="displayText") String displayText)
	{
		this.value = value;
		this.displayText = displayText;
	}
	
	//No-arg constructor for serialization frameworks
	DispatchReasonCode() {
		
	}

	public String getValue() {
		return value;
	}

	public String getDisplayText() {
		return displayText;
	}

	@Override
	public String toString() {
		return "DispatchReasonCode [value=" + value + ", displayText=" + displayText + "]";
	}
	
}
