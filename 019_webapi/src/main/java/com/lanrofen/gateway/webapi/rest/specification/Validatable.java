package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;

/**
 * Indicates that a class can be used in a nested representation way and this class contains a "validate" method that
 * can be called to validate the data contained within this object.
 */
public interface Validatable {
    /**
     * The default adds no errors. RepresentationValidator calls this after checking the annotated
     * fields.
     */
    default void validate(ValidationErrors errors) {
        // no-op, override in implementing classes as necessary
    }
}
