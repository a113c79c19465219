/*
 * Compares a Comparable value against a lower or upper bound and returns an error message, or null
 * when the value passes; the schema classes call it for numbers, dates and instants and add any
 * non-null result as an attribute error. A null value or null bound skips the check, and only
 * Boolean.TRUE makes a bound exclusive, so a null flag means inclusive.
 */
package com.lanrofen.gateway.webapi.validation;

import org.apache.commons.lang3.StringUtils;

public final class RangeValidator {

    private RangeValidator() {
        // this class should not be instantiated
    }

    /**
     * With the exclusive flag set, value 5 against minimum 5 gives 'equals exclusive minimum (5)';
     * inclusive, it passes. A non-blank errorMessage replaces the built-in text.
     */
    public static <T> String validateAgainstMinimum(final Comparable<T> value, final T minimum, final Boolean exclusiveMinimum, final String errorMessage) {
        if (value == null || minimum == null) {
            return null;
        }
        final int comparison = value.compareTo(minimum);
        if (Boolean.TRUE.equals(exclusiveMinimum)) {
            if (comparison < 0) {
                return StringUtils.defaultIfBlank(errorMessage, "is less than exclusive minimum (" + minimum + ")");
            }
            if (comparison == 0) {
                return StringUtils.defaultIfBlank(errorMessage, "equals exclusive minimum (" + minimum + ")");
            }
        } else {
            if (comparison < 0) {
                return StringUtils.defaultIfBlank(errorMessage, "is less than inclusive minimum (" + minimum + ")");
            }
        }
        return null;
    }

    public static <T> String validateAgainstMaximum(final Comparable<T> value, final T maximum, final Boolean exclusiveMaximum, final String errorMessage) {
        if (value == null || maximum == null) {
            return null;
        }
        final int comparison = value.compareTo(maximum);
        if (Boolean.TRUE.equals(exclusiveMaximum)) {
            if (comparison > 0) {
                return StringUtils.defaultIfBlank(errorMessage, "is greater than exclusive maximum (" + maximum + ")");
            }
            if (comparison == 0) {
                return StringUtils.defaultIfBlank(errorMessage, "equals exclusive maximum (" + maximum + ")");
            }
        } else {
            if (comparison > 0) {
                return StringUtils.defaultIfBlank(errorMessage, "is greater than inclusive maximum (" + maximum + ")");
            }
        }
        return null;
    }

}
