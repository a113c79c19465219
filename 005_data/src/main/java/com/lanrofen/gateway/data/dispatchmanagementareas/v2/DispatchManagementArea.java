/*
 * Carries one dispatch management area record, a code with its display text and a flag for
 * assignment to the user. Jackson builds it through the annotated constructor, and callers read it
 * through getters only, since no setters exist.
 */
package com.lanrofen.gateway.data.dispatchmanagementareas.v2;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DispatchManagementArea extends BaseJacksonSerializable {

	/**
	 * Public name constant whose v2 suffix matches this package's version segment.
	 */
	public static final String DATA_GRID_MAP_NAME = "dispatchmanagementareas.v2";

	private String value;
	private String displayText;
	/**
	 * Stays false, and both strings stay null, when the no-arg constructor is used, since it sets
	 * no fields.
	 */
	private boolean assignedToUser;



	@JsonCreator
	public DispatchManagementArea(
				@JsonProperty(value="value") String value,
				@JsonProperty(value="displayText") String displayText,
				@JsonProperty(value="assignedToUser") boolean assignedToUser)
	{
		this.value = value;
		this.displayText = displayText;
		this.assignedToUser = assignedToUser;
	}
	
	//No-arg constructor for serialization frameworks
	DispatchManagementArea() {
		
	}

	public String getValue() {
		return value;
	}

	public String getDisplayText() {
		return displayText;
	}

	public boolean isAssignedToUser() {
		return assignedToUser;
	}

	@Override
	public String toString() {
		return "DispatchManagementArea [value=" + value + ", displayText=" + displayText + ", assignedToUser="
				+ assignedToUser + "]";
	}
}
