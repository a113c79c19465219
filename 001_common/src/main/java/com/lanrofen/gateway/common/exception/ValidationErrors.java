package com.lanrofen.gateway.common.exception;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the validation errors on a given request.
 */
public class ValidationErrors {

    /**
     * Constant for when referencing the non-attribute specific errors.
     */
    public static final String GLOBAL_ATTRIBUTE = "global";

    /**
     * The grouping of global errors (not on a specific attribute) for the request.
     */
    private final List<String> globalErrors = new ArrayList<>();

    /**
     * The attribute specific error map.
     */
    private final Map<String, List<String>> attributeErrorMap = new LinkedHashMap<>();

    /**
     * Determines if validation errors exist for the request.
     *
     * @return true if validations errors exist, false otherwise
     */
    public boolean exist() {
        // Lists are created only when a message is added, so any stored entry means at least one
        // error.
        return !globalErrors.isEmpty() || !attributeErrorMap.isEmpty();
    }

    /**
     * Adds a new global (non-attribute specific) error for the request.
     *
     * @param message the error message
     */
    public void addGlobalError(String message) {
        globalErrors.add(message);
    }

    /**
     * Adds an error for a specific attribute of the request.
     *
     * @param attribute the attribute
     * @param message   the message for the error
     */
    public void addAttributeError(String attribute, String message) {
        // LinkedHashMap keeps attributes in the order their first error arrived; duplicate
        // messages are kept.
        List<String> attributeErrors = attributeErrorMap.get(attribute);
        if (attributeErrors == null) {
            attributeErrors = new ArrayList<>();
            attributeErrorMap.put(attribute, attributeErrors);
        }

        attributeErrors.add(message);
    }

    /**
     * Gets the errors for the request.
     *
     * @return the errors on the request
     */
    public List<AttributeErrors> getErrors() {
        // Global errors always come first, under the "global" name, followed by attributes in
        // insertion order. The returned objects share the live lists, so later additions show
        // through. An attribute itself named "global" produces a second entry with that name.
        List<AttributeErrors> errors = new ArrayList<>();
        if (!globalErrors.isEmpty()) {
            errors.add(new AttributeErrors(GLOBAL_ATTRIBUTE, globalErrors));
        }

        for (String attribute : attributeErrorMap.keySet()) {
            errors.add(new AttributeErrors(attribute, attributeErrorMap.get(attribute)));
        }

        return errors;
    }

    /**
     * Represents the errors on a given attribute of the request.
     */
    public class AttributeErrors {

        /**
         * The attribute itself.
         */
        private final String attribute;

        /**
         * The error messages for the attribute.
         */
        private final List<String> errors;

        /**
         * Constructor.
         *
         * @param attribute the attribute
         * @param errors the errors for the attribute
         */
        public AttributeErrors(String attribute, List<String> errors) {
            // The list is stored as given, without copying.
            this.attribute = attribute;
            this.errors = errors;
        }

        /**
         * Gets the attribute.
         *
         * @return the attribute
         */
        public String getAttribute() {
            return attribute;
        }

        /**
         * Gets the error messages for the attribute.
         *
         * @return the error messages
         */
        public List<String> getErrors() {
            return errors;
        }
    }
}
