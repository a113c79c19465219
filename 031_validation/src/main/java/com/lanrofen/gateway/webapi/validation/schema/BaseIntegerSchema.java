/*
 * Validates integer values for presence and against the inherited minimum and maximum with their
 * exclusive flags, delegating each comparison to RangeValidator. This override of
 * enrichWithBeanProperty only records the Min, Max and NotNull messages, which replace the
 * built-in texts when non-blank; the bounds come from the inherited schema state. Both range
 * checks run on every present value, and each failure adds its own error.
 */
package com.lanrofen.gateway.webapi.validation.schema;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.validation.RangeValidator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.IntegerSchema;

import java.util.Optional;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

public class BaseIntegerSchema extends IntegerSchema implements CustomizableSchema<Integer> {

    protected String notNullMessage;

    protected String minMessage;

    protected String maxMessage;

    public String getNotNullMessage() {
        return notNullMessage;
    }

    public String getMinMessage() {
        return minMessage;
    }

    public String getMaxMessage() {
        return maxMessage;
    }

    @Override
    public void enrichWithBeanProperty(final BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);
        final NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        this.notNullMessage = (notNull == null) ? null : notNull.message();
        final Min min = beanProperty.getAnnotation(Min.class);
        this.minMessage = (min == null) ? null : min.message();
        final Max max = beanProperty.getAnnotation(Max.class);
        this.maxMessage = (max == null) ? null : max.message();
    }

    @Override
    public void validate(final String name, final Optional<Integer> value, final ValidationErrors errors) {
        if (value.isPresent()) {
            validateAgainstMinimum(name, value.get(), errors);
            validateAgainstMaximum(name, value.get(), errors);
        } else if (Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(this.notNullMessage, "is required"));
        }
    }

    private void validateAgainstMinimum(final String name, final Integer value, final ValidationErrors errors) {
        // The value is widened to double and boxed so it compares with the inherited Double bound;
        // with minimum 5.0 and value 3 the inclusive default text is 'is less than inclusive
        // minimum (5.0)'.
        final String errorMessage = RangeValidator.validateAgainstMinimum((double) value.intValue(), getMinimum(), getExclusiveMinimum(), this.minMessage);
        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }

    private void validateAgainstMaximum(final String name, final Integer value, final ValidationErrors errors) {
        // Same widening as the minimum check; a null maximum makes RangeValidator return null, so
        // no error is added.
        final String errorMessage = RangeValidator.validateAgainstMaximum((double) value.intValue(), getMaximum(), getExclusiveMaximum(), this.maxMessage);
        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }
}
