/*
 * Number schema that reads the @NotNull, @DecimalMin and @DecimalMax details from the bean
 * property. It validates any present Number against the schema's minimum and maximum through
 * RangeValidator. Unlike the integer schema, it also sets the exclusive flags from each decimal
 * annotation's inclusive attribute. A missing value produces an error only when required is TRUE.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.NumberSchema;

import java.util.Optional;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class BaseNumberSchema extends NumberSchema implements CustomizableSchema<Number> {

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
        // Reset on every enrichment. The min and max fields below change only when their
        // annotation is present.
        notNullMessage = notNull == null ? null : notNull.message();

        DecimalMin min = beanProperty.getAnnotation(DecimalMin.class);
        if (min != null) {
            minMessage = min.message();
            // inclusive = true gives exclusiveMinimum false. With inclusive = false the flag is
            // true, and RangeValidator receives it as the exclusivity argument.
            setExclusiveMinimum(!min.inclusive());
        }

        DecimalMax max = beanProperty.getAnnotation(DecimalMax.class);
        if (max != null) {
            maxMessage = max.message();
            // Same inversion for the upper bound: inclusive = false sets exclusiveMaximum true.
            setExclusiveMaximum(!max.inclusive());
        }
    }

    //===========================================================
    // Validation
    //===========================================================

    @Override
    public void validate(String name, Optional<Number> value, ValidationErrors errors) {
        if (value.isPresent()) {
            validateAgainstMinimum(name, value.get(), errors);
            validateAgainstMaximum(name, value.get(), errors);
        }
        else if (Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(notNullMessage, "is required"));
        }
    }

    private void validateAgainstMinimum(String name, Number value, ValidationErrors errors) {
        // The value is compared as a double, so a long above 2^53 or a BigDecimal with more
        // precision is rounded before the comparison.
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

    private void validateAgainstMaximum(String name, Number value, ValidationErrors errors) {
        // Uses getMaximum() and getExclusiveMaximum(), which enrichment may have set from
        // @DecimalMax.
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
