/*
 * Validates object-typed properties for presence and, for LocalDate and Instant values, against
 * date and date-time bounds taken from the DateMin, DateMax, DateTimeMin and DateTimeMax
 * annotations. enrichWithBeanProperty parses those bounds once into fields, and validate then
 * routes each value by runtime type to overloads that call RangeValidator. Present values of any
 * other type pass without checks. The two bound families are independent: dates never use the
 * instant bounds and the reverse.
 */
package com.lanrofen.gateway.webapi.validation.schema;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.validation.RangeValidator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.ObjectSchema;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

public class BaseObjectSchema extends ObjectSchema implements CustomizableSchema<Object> {

    protected String notNullMessage;

    /**
     * Date fields serve LocalDate values only; a null bound makes the matching check skip, and a
     * null exclusive flag makes it act inclusive.
     */
    protected String dateMinMessage;

    protected LocalDate dateMinimum;

    protected Boolean dateExclusiveMinimum;

    protected String dateMaxMessage;

    protected LocalDate dateMaximum;

    protected Boolean dateExclusiveMaximum;

    /**
     * Date-time fields serve Instant values only, with the same null rules as the date fields.
     */
    protected String dateTimeMinMessage;

    protected Instant dateTimeMinimum;

    protected Boolean dateTimeExclusiveMinimum;

    protected String dateTimeMaxMessage;

    protected Instant dateTimeMaximum;

    protected Boolean dateTimeExclusiveMaximum;

    public String getNotNullMessage() {
        return notNullMessage;
    }

    public String getDateMinMessage() {
        return dateMinMessage;
    }

    public LocalDate getDateMinimum() {
        return dateMinimum;
    }

    public Boolean isDateExclusiveMinimum() {
        return dateExclusiveMinimum;
    }

    public String getDateMaxMessage() {
        return dateMaxMessage;
    }

    public LocalDate getDateMaximum() {
        return dateMaximum;
    }

    public Boolean isDateExclusiveMaximum() {
        return dateExclusiveMaximum;
    }

    public String getDateTimeMinMessage() {
        return dateTimeMinMessage;
    }

    public Instant getDateTimeMinimum() {
        return dateTimeMinimum;
    }

    public Boolean isDateTimeExclusiveMinimum() {
        return dateTimeExclusiveMinimum;
    }

    public String getDateTimeMaxMessage() {
        return dateTimeMaxMessage;
    }

    public Instant getDateTimeMaximum() {
        return dateTimeMaximum;
    }

    public Boolean isDateTimeExclusiveMaximum() {
        return dateTimeExclusiveMaximum;
    }

    @Override
    public void enrichWithBeanProperty(final BeanProperty beanProperty) {
        // Parent enrichment runs first. notNullMessage is always reassigned, but each bound group
        // is written only when its annotation is present, so otherwise it keeps its earlier value,
        // null on a new instance.
        super.enrichWithBeanProperty(beanProperty);
        final NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        this.notNullMessage = (notNull == null) ? null : notNull.message();
        final DateMin dateMin = beanProperty.getAnnotation(DateMin.class);
        if (dateMin != null) {
            this.dateMinMessage = dateMin.message();
            // A blank annotation value leaves the bound null, which disables the check while still
            // keeping its message; a non-blank value must be an ISO local date or LocalDate.parse
            // throws here, during enrichment rather than validation.
            this.dateMinimum = (StringUtils.isNotBlank(dateMin.value())) ? LocalDate.parse(dateMin.value()) : null;
            this.dateExclusiveMinimum = !dateMin.inclusive();
        }
        final DateMax dateMax = beanProperty.getAnnotation(DateMax.class);
        if (dateMax != null) {
            this.dateMaxMessage = dateMax.message();
            this.dateMaximum = (StringUtils.isNotBlank(dateMax.value())) ? LocalDate.parse(dateMax.value()) : null;
            this.dateExclusiveMaximum = !dateMax.inclusive();
        }
        final DateTimeMin dateTimeMin = beanProperty.getAnnotation(DateTimeMin.class);
        if (dateTimeMin != null) {
            this.dateTimeMinMessage = dateTimeMin.message();
            // The value must be text Instant.parse accepts, otherwise it throws during enrichment;
            // a blank value leaves the bound null.
            this.dateTimeMinimum = (StringUtils.isNotBlank(dateTimeMin.value())) ? Instant.parse(dateTimeMin.value()) : null;
            this.dateTimeExclusiveMinimum = !dateTimeMin.inclusive();
        }
        final DateTimeMax dateTimeMax = beanProperty.getAnnotation(DateTimeMax.class);
        if (dateTimeMax != null) {
            this.dateTimeMaxMessage = dateTimeMax.message();
            this.dateTimeMaximum = (StringUtils.isNotBlank(dateTimeMax.value())) ? Instant.parse(dateTimeMax.value()) : null;
            this.dateTimeExclusiveMaximum = !dateTimeMax.inclusive();
        }
    }

    @Override
    public void validate(final String name, final Optional<Object> value, final ValidationErrors errors) {
        if (value.isPresent()) {
            // The two instanceof tests are separate ifs, but a value can match at most one, so at
            // most two range errors are added per value.
            if (value.get() instanceof LocalDate) {
                final LocalDate localDate = (LocalDate) value.get();
                validateAgainstMinimum(name, localDate, errors);
                validateAgainstMaximum(name, localDate, errors);
            }
            if (value.get() instanceof Instant) {
                final Instant instant = (Instant) value.get();
                validateAgainstMinimum(name, instant, errors);
                validateAgainstMaximum(name, instant, errors);
            }
        } else if (Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(this.notNullMessage, "is required"));
        }
    }

    /**
     * Overload chosen statically from the LocalDate branch; with an exclusive minimum equal to the
     * value the default text is 'equals exclusive minimum (' plus the bound's ISO text and ')'.
     */
    private void validateAgainstMinimum(final String name, final LocalDate value, final ValidationErrors errors) {
        final String errorMessage = RangeValidator.validateAgainstMinimum(value, this.dateMinimum, this.dateExclusiveMinimum, this.dateMinMessage);
        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }

    private void validateAgainstMaximum(final String name, final LocalDate value, final ValidationErrors errors) {
        final String errorMessage = RangeValidator.validateAgainstMaximum(value, this.dateMaximum, this.dateExclusiveMaximum, this.dateMaxMessage);
        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }

    /**
     * Instant overload: compares against the date-time bounds, never the LocalDate ones.
     */
    private void validateAgainstMinimum(final String name, final Instant value, final ValidationErrors errors) {
        final String errorMessage = RangeValidator.validateAgainstMinimum(value, this.dateTimeMinimum, this.dateTimeExclusiveMinimum, this.dateTimeMinMessage);
        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }

    private void validateAgainstMaximum(final String name, final Instant value, final ValidationErrors errors) {
        // A null dateTimeMaximum skips the check even when a DateTimeMax message was recorded.
        final String errorMessage = RangeValidator.validateAgainstMaximum(value, this.dateTimeMaximum, this.dateTimeExclusiveMaximum, this.dateTimeMaxMessage);
        if (errorMessage != null) {
            errors.addAttributeError(name, errorMessage);
        }
    }
}
