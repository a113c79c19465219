/*
 * Object schema that adds date and date-time bound checks. It reads @NotNull, @DateMin, @DateMax,
 * @DateTimeMin and @DateTimeMax from the bean property into message, bound and exclusivity fields.
 * A present LocalDate is checked against the date bounds and a present Instant against the
 * date-time bounds, each through RangeValidator. A present value of any other type is not checked.
 * A missing value produces an error only when required is TRUE.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.validation.schema.DateMax;
import com.lanrofen.gateway.webapi.validation.schema.DateMin;
import com.lanrofen.gateway.webapi.validation.schema.DateTimeMax;
import com.lanrofen.gateway.webapi.validation.schema.DateTimeMin;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.ObjectSchema;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class BaseObjectSchema extends ObjectSchema implements CustomizableSchema<Object> {

    @Getter
    protected String notNullMessage;
    @Getter
    protected String dateMinMessage;
    @Getter
    protected LocalDate dateMinimum;
    @Getter
    protected boolean dateExclusiveMinimum;
    @Getter
    protected String dateMaxMessage;
    @Getter
    protected LocalDate dateMaximum;
    @Getter
    protected boolean dateExclusiveMaximum;
    @Getter
    protected String dateTimeMinMessage;
    @Getter
    protected Instant dateTimeMinimum;
    @Getter
    protected boolean dateTimeExclusiveMinimum;
    @Getter
    protected String dateTimeMaxMessage;
    @Getter
    protected Instant dateTimeMaximum;
    @Getter
    protected boolean dateTimeExclusiveMaximum;

    //===========================================================
    // Schema
    //===========================================================

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);

        NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        // Reset on every enrichment. The date and date-time fields change only when their
        // annotation is present.
        notNullMessage = notNull == null ? null : notNull.message();

        DateMin dateMin = beanProperty.getAnnotation(DateMin.class);
        if (dateMin != null) {
            dateMinMessage = dateMin.message();
            // The annotation value must be ISO-8601 local-date text. Other text makes
            // LocalDate.parse throw DateTimeParseException while the schema is being enriched. A
            // blank value leaves the bound null.
            dateMinimum = StringUtils.isNotBlank(dateMin.value()) ? LocalDate.parse(dateMin.value()) : null;
            // inclusive = true gives exclusive false, so a value equal to the bound is handed to
            // RangeValidator as allowed.
            dateExclusiveMinimum = !dateMin.inclusive();
        }

        DateMax dateMax = beanProperty.getAnnotation(DateMax.class);
        if (dateMax != null) {
            dateMaxMessage = dateMax.message();
            dateMaximum = StringUtils.isNotBlank(dateMax.value()) ? LocalDate.parse(dateMax.value()) : null;
            dateExclusiveMaximum = !dateMax.inclusive();
        }

        DateTimeMin dateTimeMin = beanProperty.getAnnotation(DateTimeMin.class);
        if (dateTimeMin != null) {
            dateTimeMinMessage = dateTimeMin.message();
            // Instant.parse expects ISO-8601 instant text in UTC with a trailing 'Z'. Other text
            // throws DateTimeParseException here.
            dateTimeMinimum = StringUtils.isNotBlank(dateTimeMin.value()) ? Instant.parse(dateTimeMin.value()) : null;
            dateTimeExclusiveMinimum = !dateTimeMin.inclusive();
        }

        DateTimeMax dateTimeMax = beanProperty.getAnnotation(DateTimeMax.class);
        if (dateTimeMax != null) {
            dateTimeMaxMessage = dateTimeMax.message();
            dateTimeMaximum = StringUtils.isNotBlank(dateTimeMax.value()) ? Instant.parse(dateTimeMax.value()) : null;
            // Follows the same inclusive-to-exclusive inversion as the other three annotations.
            dateTimeExclusiveMaximum = !dateTimeMax.inclusive();
        }
    }

    //===========================================================
    // Validation
    //===========================================================

    @Override
    public void validate(String name, Optional<Object> value, ValidationErrors errors) {
        if (value.isPresent()) {
            // A value is at most one of these two types, so at most one pair of checks runs.
            // Either pair can add up to two errors.
            if (value.get() instanceof LocalDate) {
                LocalDate localDate = (LocalDate) value.get();
                validateAgainstMinimum(name, localDate, errors);
                validateAgainstMaximum(name, localDate, errors);
            }

            // Instant values use the date-time bounds and never the date bounds.
            if (value.get() instanceof Instant) {
                Instant instant = (Instant) value.get();
                validateAgainstMinimum(name, instant, errors);
                validateAgainstMaximum(name, instant, errors);
            }
        }
        else if (Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(notNullMessage, "is required"));
        }
    }

    private void validateAgainstMinimum(String name, LocalDate value, ValidationErrors errors) {
        String errorMessage = RangeValidator.validateAgainstMinimum(
                value,
                dateMinimum,
                dateExclusiveMinimum,
                dateMinMessage);

        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }

    private void validateAgainstMaximum(String name, LocalDate value, ValidationErrors errors) {
        String errorMessage = RangeValidator.validateAgainstMaximum(
                value,
                dateMaximum,
                dateExclusiveMaximum,
                dateMaxMessage);

        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }

    private void validateAgainstMinimum(String name, Instant value, ValidationErrors errors) {
        String errorMessage = RangeValidator.validateAgainstMinimum(
                value,
                dateTimeMinimum,
                dateTimeExclusiveMinimum,
                dateTimeMinMessage);

        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }

    private void validateAgainstMaximum(String name, Instant value, ValidationErrors errors) {
        // A null result from RangeValidator means the instant is within the upper bound.
        String errorMessage = RangeValidator.validateAgainstMaximum(
                value,
                dateTimeMaximum,
                dateTimeExclusiveMaximum,
                dateTimeMaxMessage);

        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }
}
