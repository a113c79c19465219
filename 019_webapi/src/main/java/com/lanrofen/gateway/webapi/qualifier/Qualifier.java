/*
 * Holds one named business qualifier: a name and value pair, with a flag that marks whether the
 * value identifies a biller. The Jackson creator constructor rejects a blank name or value, so
 * every instance it builds has non-blank text in both. Equality, hashing and the string form are
 * all computed by reflection over the fields, so two qualifiers with the same name, value and flag
 * are interchangeable in sets and maps.
 */
package com.lanrofen.gateway.webapi.qualifier;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Qualifier {

	public static final String ROUTING_KEY_SUFFIX = "Qualifier";
	public static final String HOST_KEY = "hostQualifier";
	public static final String STUB_SERVICEINVOCATION_KEY = "stubServiceInvocationQualifier";
	public static final String STUB_SERVICEINVOCATION_ENABLED = "true";
	/**
	 * Keys that isEntityQualifier reports as not being entity qualifiers; Arrays.asList gives a
	 * fixed-size list.
	 */
	private static final List<String> NON_ENTITY_QUALIFIER_KEYS = Arrays.asList(HOST_KEY, STUB_SERVICEINVOCATION_KEY);

	private String name;
	private String value;
	private boolean biller;

	@JsonCreator
	public Qualifier(@JsonProperty("name") String name, @JsonProperty("value") String value,
			@JsonProperty("biller") boolean biller) {
		this.name = name;
		this.value = value;
		// A blank name (null, empty or whitespace only) is checked first, so the message for a
		// missing value always quotes a non-blank name.
		if (StringUtils.isBlank(name)) {
			throw new IllegalArgumentException("Name is required");
		}

		if (StringUtils.isBlank(value)) {
			throw new IllegalArgumentException("'" + name + "' is missing a value");
		}
		this.biller = biller;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isBiller() {
		return biller;
	}

	public static boolean isEntityQualifier(String key) {

		// Membership is tested with equals, so hostQualifier returns false and legacyMsoQualifier
		// returns true; a null key is not in the list and so counts as an entity qualifier.
		return !NON_ENTITY_QUALIFIER_KEYS.contains(key);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
}
