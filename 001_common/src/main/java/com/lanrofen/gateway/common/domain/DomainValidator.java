package com.lanrofen.gateway.common.domain;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ValidationException;
import javax.validation.Validator;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Validates domain objects against their bean validation constraints and
 * reports all violations together in a single ValidationException.
 *
 * @param <I> the Domain Object (or DTO interface as applicable)
 */
public class DomainValidator<I> {

    /**
     * Must be set through setValidator before validate is called, or validate fails on a null
     * validator.
     */
    Validator validator;

    @Autowired
    public void setValidator(Validator validator) {

        this.validator = validator;
    }

    /**
     * Validate the supplied target. Failures are listed in the ValidationException.
     *
     * @param target the Domain Object (or implemented interface)
     */
    public void validate(I target) {

        Set<ConstraintViolation<I>> constraintViolations = validator.validate(target);

        StringBuilder builder = new StringBuilder();

        for (ConstraintViolation<I> violation : constraintViolations) {
            String propertyPath = violation.getPropertyPath().toString();
            String message = violation.getMessage();
            // Each violation becomes one line ending in the platform line separator. Line order
            // follows the set's iteration order, which is not fixed.
            builder.append(String.format( "invalid value for: '%s': %s%s", propertyPath, message, System.lineSeparator() ));
        }

        // An empty violation set returns normally. Any violation throws one exception that lists
        // them all.
        if ( constraintViolations.size() > 0 )
            throw new ValidationException(builder.toString());
    }
}
