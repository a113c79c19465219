/*
 * Ordered, mutable collection of Qualifier items, with derived views for lookup, query terms and
 * the biller value. Items keep insertion order and may repeat names: lookup by name and getBiller
 * both return the first match, while toMap lets a later duplicate overwrite an earlier one.
 * Callers start from none() or the list constructor and can append through addQualifier. getItems
 * hands out a read-only view of the live list.
 */
package com.lanrofen.gateway.webapi.qualifier;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Qualifiers {

	public static Qualifiers none() {
		return new Qualifiers();
	}

	private List<Qualifier> items = new ArrayList<>();

	private Qualifiers() {
	}

	/**
	 * A null list leaves the collection empty instead of failing; otherwise the elements are added
	 * to the private list, so later changes to the caller's list don't affect it.
	 */
	public Qualifiers(List<Qualifier> items) {
		if (items == null) {
			return;
		}
		this.items.addAll(items);
	}

	public List<Qualifier> getItems() {
		return Collections.unmodifiableList(items);
	}

	/**
	 * If two items are both named a, the later value replaces the earlier one in the map, whereas
	 * getQualifierValue returns the earlier one.
	 */
	public Map<String, String> toMap() {
		Map<String, String> qualifierMap = new HashMap<>();
		for (Qualifier qualifier : items) {
			qualifierMap.put(qualifier.getName(), qualifier.getValue());
		}
		return qualifierMap;
	}

	public void addQualifier(Qualifier qualifier) {
		if (qualifier != null) {
			items.add(qualifier);
		} else {
			throw new IllegalStateException("Cannot add null to qualifiers.");
		}
	}

	@JsonIgnore
	public String getQualifierValue(String qualifierName) {
		for(Qualifier qualifier : items) {
			if (qualifier.getName().equals(qualifierName)) {
				return qualifier.getValue();
			}
		}
		return null;
	}

	@JsonIgnore
	public List<String> getQueryTerms() {
		return items.stream()
				.map(e -> e.getName() + "=" + e.getValue())
				.collect(Collectors.toList());
	}

	@JsonIgnore
	public String getBiller() {
		Optional<String> biller = items.stream()
									   .filter(Qualifier::isBiller) 
									   .map(Qualifier::getValue)
									   .findFirst();
		return biller.isPresent() ? biller.get() : null; 
	}

	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
	}
}
