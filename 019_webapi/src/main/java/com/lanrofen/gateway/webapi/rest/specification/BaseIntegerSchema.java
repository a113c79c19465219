/*
 * Integer schema that reads the @NotNull, @Min and @Max messages from the bean property. It
 * validates a present value against the schema's inherited minimum and maximum through
 * RangeValidator, which returns an error message or null. This class supplies only the messages.
 * The bounds and their exclusivity come from the inherited getters. A missing value produces an
 * error only when required is TRUE.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.IntegerSchema;

import java.util.Optional;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class BaseIntegerSchema extends IntegerSchema implements CustomizableSchema<Integer> {

    @Getter
    protected String notNullMessage;
    @Getter
    protected String minMessage;
    @Getter
    protected String maxMessage;

    //===========================================================
    // Schema
    //===========================================================

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);

        NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        notNullMessage = notNull == null ? null : notNull.message();

        // Only the message is taken from @Min. The bound used during validation is whatever
        // getMinimum() holds.
        Min min = beanProperty.getAnnotation(Min.class);
        minMessage = min == null ? null : min.message();

        Max max = beanProperty.getAnnotation(Max.class);
        maxMessage = max == null ? null : max.message();
    }

    //===========================================================
    // Validation
    //===========================================================

    @Override
    public void validate(String name, Optional<Integer> value, ValidationErrors errors) {
        if (value.isPresent()) {
            // Both checks run on every present value. Each adds its own error when RangeValidator
            // returns a message.
            validateAgainstMinimum(name, value.get(), errors);
            validateAgainstMaximum(name, value.get(), errors);
        }
        else if (Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(notNullMessage, "is required"));
        }
    }

    private void validateAgainstMinimum(String name, Integer value, ValidationErrors errors) {
        // The int becomes a double for RangeValidator. Every int fits a double exactly, so the
        // comparison loses nothing.
        String errorMessage = RangeValidator.validateAgainstMinimum(
                value.doubleValue(),
                getMinimum(),
                getExclusiveMinimum(),
                minMessage);

        // A null result means the value is within this bound.
        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }

    private void validateAgainstMaximum(String name, Integer value, ValidationErrors errors) {
        // Uses getMaximum() and getExclusiveMaximum() together with the @Max message, if any.
        String errorMessage = RangeValidator.validateAgainstMaximum(
                value.doubleValue(),
                getMaximum(),
                getExclusiveMaximum(),
                maxMessage);

        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }
}
