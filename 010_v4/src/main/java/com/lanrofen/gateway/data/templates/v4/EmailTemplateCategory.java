/*
 * Immutable node of a category hierarchy that Jackson deserializes: each category holds its name,
 * an object id and a nested parent category.
 */
package com.lanrofen.gateway.data.templates.v4;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Template category
 */
public class EmailTemplateCategory extends BaseJacksonSerializable {
	private final String name;
	
	private final EmailTemplateCategory parent;
	
	private final String objectId;

	/**
	 * The parent is read as a nested JSON object with the same three properties, so a deep chain
	 * of ancestors arrives as nested objects.
	 */
	@JsonCreator
	public EmailTemplateCategory(@JsonProperty("name") String name, @JsonProperty("parent") EmailTemplateCategory parent,
			@JsonProperty("objectId") String objectId) {
		super();
		this.name = name;
		this.parent = parent;
		this.objectId = objectId;
	}

	public String getName() {
		return name;
	}

	public EmailTemplateCategory getParent() {
		return parent;
	}

	public String getObjectId() {
		return objectId;
	}
	
	@Override
	public String toString() {
		// Calling getParent's toString inside this string nests one bracketed block per ancestor,
		// ending where a parent is null.
		return "EmailTemplateCategory [ name='" + getName() + "', parent='" + getParent() + "', objectId='" + getObjectId() + "']";
	}
}
