/*
 * Validates one named, possibly absent value against its schema, recording failures in errors.
 */
package com.lanrofen.gateway.webapi.validation.schema;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;

import java.util.Optional;

public interface CustomizableSchema<T> {

    void validate(String name, Optional<T> value, ValidationErrors errors);
}
