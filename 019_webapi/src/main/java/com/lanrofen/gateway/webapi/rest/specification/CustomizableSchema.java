package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;

import java.util.Optional;

/**
 * Implemented by those JsonSchema classes which have custom validation capabilities outside of the json-schema.org
 * specification.
 *
 * @param <T> type of value to be validated
 */
public interface CustomizableSchema<T> {

    /**
     * Failures are added to errors under name; an empty Optional means the value was absent.
     */
    void validate(String name, Optional<T> value, ValidationErrors errors);

}
