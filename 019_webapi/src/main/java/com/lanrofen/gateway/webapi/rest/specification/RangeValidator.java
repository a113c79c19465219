/*
 * Static helpers that compare a value with an optional bound and return an error message, or null
 * when the check passes or when either the value or the bound is null. A null exclusivity flag
 * counts as inclusive. A non-blank caller message replaces the default, which quotes the bound.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains a few static utility methods for use in other Validator classes to verify range constraints.
 */
public final class RangeValidator {
    private RangeValidator() {}

    /**
     * Example: value 10, minimum 10, exclusiveMinimum TRUE returns "equals exclusive minimum
     * (10)", or "too small" if that message is given. With FALSE or null it returns null.
     */
    public static <T> String validateAgainstMinimum(Comparable<T> value, T minimum, Boolean exclusiveMinimum, String errorMessage) {
        if (value != null && minimum != null) {
            int comparison = value.compareTo(minimum);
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
        }
        return null;
    }

    /**
     * Example: value 11, maximum 10, inclusive returns "is greater than inclusive maximum (10)";
     * value 10 returns null.
     */
    public static <T> String validateAgainstMaximum(Comparable<T> value, T maximum, Boolean exclusiveMaximum, String errorMessage) {
        if (value != null && maximum != null) {
            int comparison = value.compareTo(maximum);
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
        }
        return null;
    }
}
