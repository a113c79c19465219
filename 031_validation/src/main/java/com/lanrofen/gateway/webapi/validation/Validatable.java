package com.lanrofen.gateway.webapi.validation;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;

/**
 * Implementers add field errors to the supplied collector instead of throwing. The default adds
 * nothing.
 */
public interface Validatable {

    /**
     * Attempt to implement lightweight field-level validation in a type-safe bean property-agnostic manner.
     *
     * @param errors Object to which validation error messages may optionally be added.
     */
    default void validate(final ValidationErrors errors) {
        // do nothing by default
    }
}
