/*
 * Validates general numeric values for presence and against the inherited minimum and maximum,
 * converting the value to double before delegating to RangeValidator. enrichWithBeanProperty reads
 * NotNull, DecimalMin and DecimalMax, keeping their messages and turning each inclusive flag into
 * the matching exclusive flag. Errors accumulate in the passed ValidationErrors; no check stops
 * the others.
 */
package com.lanrofen.gateway.webapi.validation.schema;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.validation.RangeValidator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.NumberSchema;

import java.util.Optional;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

public class BaseNumberSchema extends NumberSchema implements CustomizableSchema<Number> {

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
        // Unlike NotNull, a missing DecimalMin leaves minMessage and exclusiveMinimum as they
        // were; with inclusive=false the exclusive flag becomes true, so a value equal to the
        // bound fails.
        final DecimalMin decimalMin = beanProperty.getAnnotation(DecimalMin.class);
        if (decimalMin != null) {
            this.minMessage = decimalMin.message();
            setExclusiveMinimum(!decimalMin.inclusive());
        }
        final DecimalMax decimalMax = beanProperty.getAnnotation(DecimalMax.class);
        if (decimalMax != null) {
            this.maxMessage = decimalMax.message();
            setExclusiveMaximum(!decimalMax.inclusive());
        }
    }

    @Override
    public void validate(final String name, final Optional<Number> value, final ValidationErrors errors) {
        if (value.isPresent()) {
            validateAgainstMinimum(name, value.get(), errors);
            validateAgainstMaximum(name, value.get(), errors);
        } else if (Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(this.notNullMessage, "is required"));
        }
    }

    private void validateAgainstMinimum(final String name, final Number value, final ValidationErrors errors) {
        // doubleValue can round long or BigDecimal inputs before comparison; with exclusive
        // minimum 0.0 and value 0 the default text is 'equals exclusive minimum (0.0)'.
        final String errorMessage = RangeValidator.validateAgainstMinimum(value.doubleValue(), getMinimum(), getExclusiveMinimum(), this.minMessage);
        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }

    private void validateAgainstMaximum(final String name, final Number value, final ValidationErrors errors) {
        // A null maximum or a passing comparison yields null, and nothing is added.
        final String errorMessage = RangeValidator.validateAgainstMaximum(value.doubleValue(), getMaximum(), getExclusiveMaximum(), this.maxMessage);
        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }
}
