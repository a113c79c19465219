/*
 * Gives request objects a comma-separated string of their field values, which the cache key
 * generator appends to the category to form the shared-cache key.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AbstractServiceInvocationComponent extends BaseJacksonSerializable {

	
	protected String toString(Object ... objects) {
		return StringUtils.join(objects, ",");
	}


	@Override
	public String toString() {
		// Uses SIMPLE_STYLE, so only values appear, with no class or field names, and transient
		// fields are skipped.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE, false, AbstractServiceInvocationComponent.class);
	}
	
}
