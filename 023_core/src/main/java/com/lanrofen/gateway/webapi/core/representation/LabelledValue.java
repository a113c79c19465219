package com.lanrofen.gateway.webapi.core.representation;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Value object which represents a value which has an optional display text
 * label.
 * 
 * @param <T>
 *            the type of the value object, must be comparable
 */
public class LabelledValue<T extends Comparable<? super T>> implements Comparable<T> {

	private final T value;
	private String displayText;

	public LabelledValue(T value, String displayText) {
		this.value = value;
		this.displayText = displayText;
	}

	public T getValue() {
		return value;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	/**
	 * Compares against a bare T, not another LabelledValue, and only the value is used. The label
	 * never affects ordering.
	 */
	@Override
	public int compareTo(T o) {
		return value.compareTo(o);
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// displayText is excluded from equals and hashCode, so (5, "five") equals (5, "FIVE").
		return EqualsBuilder.reflectionEquals(this, obj, "displayText");
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this, "displayText");
	}

	/**
	 * The value alone, as query string matching compares it with the raw text.
	 */
	public String toString() {
		return String.valueOf(value);
	}

}
