/*
 * Collects validation messages, either global or keyed by attribute, and hands them out as a list
 * of named groups with the global messages first. Callers add messages, test exist, and pass the
 * instance to AbstractValidationException, which counts and records the groups.
 */
package com.lanrofen.gateway.webapi.core.exception;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ValidationErrors {

    public static final String GLOBAL_ATTRIBUTE = "global";

    private final List<String> globalErrors = new ArrayList<>();
    /**
     * Insertion-ordered, so groups come back in the order each attribute first received an error.
     */
    private final Map<String, List<String>> attributeErrorMap = new LinkedHashMap<>();

    /**
     * True once any message, global or per attribute, has been added; no method here removes
     * messages.
     */
    public boolean exist() {
        return !globalErrors.isEmpty() || !attributeErrorMap.isEmpty();
    }

    /**
     * Adds an error that is not associated with any particular attribute.
     *
     * @param message the message
     */
    public void addGlobalError(String message) {
        globalErrors.add(message);
    }

    /**
     * Adds an error that is associated with a particular attribute.
     *
     * @param attribute the name of the attribute being validated
     * @param message the message
     */
    public void addAttributeError(String attribute, String message) {

        // The list for an attribute is created on its first message, and later messages,
        // duplicates included, append to it.
        List<String> attributeErrors = attributeErrorMap.get(attribute);
        if (attributeErrors == null) {
            attributeErrors = new ArrayList<>();
            attributeErrorMap.put(attribute, attributeErrors);
        }

        attributeErrors.add(message);
    }

    /**
     * Builds a fresh outer list on each call, but each group wraps the live inner list, so later
     * additions show through groups already returned.
     */
    public List<AttributeErrors> getErrors() {

        List<AttributeErrors> errors = new ArrayList<>();

        // Global messages form a group only when present, and an attribute literally named
        // "global" still gets a second group of that name.
        if (!globalErrors.isEmpty())
            errors.add(new AttributeErrors(GLOBAL_ATTRIBUTE, globalErrors));

        for (String attribute : attributeErrorMap.keySet())
            errors.add(new AttributeErrors(attribute, attributeErrorMap.get(attribute)));

        return errors;
    }

    public static class AttributeErrors {

        private final String attribute;
        private final List<String> errors;

        public AttributeErrors(String attribute, List<String> errors) {
            this.attribute = attribute;
            this.errors = errors;
        }

        public String getAttribute() {
            return attribute;
        }

        public List<String> getErrors() {
            return errors;
        }
    }

}
