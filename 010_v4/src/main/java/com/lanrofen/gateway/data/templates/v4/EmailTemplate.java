/*
 * Immutable value object for one email template, holding its identifiers, plain and translated
 * names and category. Jackson builds it through the annotated constructor. Getters return fields
 * unchanged, and toString prints every field, including the category's own rendering.
 */
package com.lanrofen.gateway.data.templates.v4;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Template to track email templates
 */
public class EmailTemplate extends BaseJacksonSerializable {
	public static final String DATA_GRID_MAP_NAME = "emailtemplates.v4";
	
	private final String templateId;
	
	private final String name;
	
	private final String translatedName;
	
	private final String coPilotPageId;
	
	private final EmailTemplateCategory category;

	@JsonCreator
	public EmailTemplate(@JsonProperty("templateId") String templateId, @JsonProperty("name") String name,
			@JsonProperty("translatedName") String translatedName, @JsonProperty("coPilotPageId") String coPilotPageId,
			@JsonProperty("category") EmailTemplateCategory category) {
		super();
		this.templateId = templateId;
		this.name = name;
		this.translatedName = translatedName;
		this.coPilotPageId = coPilotPageId;
		this.category = category;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getName() {
		return name;
	}

	public String getCoPilotPageId() {
		return coPilotPageId;
	}
	
	public EmailTemplateCategory getCategory() {
		return category;
	}

	public String getTranslatedName() {
		return translatedName;
	}

	@Override
	public String toString() {
		// Null fields print as the text null. The category part expands through
		// EmailTemplateCategory.toString, which also renders that category's whole parent chain.
		return "EmailTemplate [ templateId='" + getTemplateId() + "', name='" + getName() + "', translatedName='"
				+ getTranslatedName() + "', coPilotPageId='" + getCoPilotPageId() + "', category='" + getCategory()
				+ "']";
	}
}
