/*
 * Extends the object schema with limits and allowed values that are looked up at runtime from maps
 * keyed by strings, not fixed in the annotations. When Jackson hands over a bean property,
 * enrichWithBeanProperty reads the property's Dynamic* annotations. It uses each annotation's key
 * to fetch a date, a date-time or a set of labelled values from the matching map. It writes that
 * value into the inherited limit fields, together with the annotation's message and inclusive
 * flag. validate then rejects a present value that is not among the labelled values and passes the
 * rest to the base schema.
 */
package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.validation.schema.BaseObjectSchema;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.BeanProperty;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DynamicObjectSchema extends BaseObjectSchema {

    /**
     * Each map goes from an annotation key to the value for that key; a key with no entry leaves
     * the matching limit untouched.
     */
    protected Map<String, LocalDate> dateMinValuesByKey;
    protected Map<String, LocalDate> dateMaxValuesByKey;
    protected Map<String, Instant> dateTimeMinValuesByKey;
    protected Map<String, Instant> dateTimeMaxValuesByKey;
    protected Map<String, Set<LabelledValue<?>>> labelledEnumValuesByKey;
    /**
     * Stays null until a DynamicLabelledEnum with a known key is applied, in which case validate
     * falls back to its default text.
     */
    protected String enumMessage;

    /**
     * Null means no labelled set applies, and with NON_NULL Jackson leaves the property out of the
     * serialized output instead of writing null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Set<LabelledValue<?>> labelledPossibleValues = null;

    /**
     * Keeps the given map references as they are; a map is read only when its annotation is
     * present on the property, and it must then be non-null because containsKey is called on it.
     */
    public DynamicObjectSchema(Map<String, LocalDate> dateMinValuesByKey,
                               Map<String, LocalDate> dateMaxValuesByKey,
                               Map<String, Instant> dateTimeMinValuesByKey,
                               Map<String, Instant> dateTimeMaxValuesByKey,
                               Map<String, Set<LabelledValue<?>>> labelledEnumValuesByKey) {
        this.dateMinValuesByKey = dateMinValuesByKey;
        this.dateMaxValuesByKey = dateMaxValuesByKey;
        this.dateTimeMinValuesByKey = dateTimeMinValuesByKey;
        this.dateTimeMaxValuesByKey = dateTimeMaxValuesByKey;
        this.labelledEnumValuesByKey = labelledEnumValuesByKey;
    }

    public String getEnumMessage() {
        return enumMessage;
    }

    public Set<LabelledValue<?>> getLabelledPossibleValues() {
        return labelledPossibleValues;
    }

    /**
     * The base enrichment runs first, so the dynamic values are written after it and replace
     * anything it put in the same fields; the five dynamic steps do not depend on each other.
     */
    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {

        super.enrichWithBeanProperty(beanProperty);

        addDynamicDateMinProperties(beanProperty);

        addDynamicDateMaxProperties(beanProperty);

        addDynamicDateTimeMinProperties(beanProperty);

        addDynamicDateTimeMaxProperties(beanProperty);

        addDynamicLabelledEnumProperties(beanProperty);
    }

    /**
     * Sets the upper date-time bound only when the property has DynamicDateTimeMax and the map
     * contains its key. A key that is present but mapped to null makes extractOrThrow raise the
     * IllegalStateException. An inclusive flag of false becomes an exclusive maximum.
     */
    private void addDynamicDateTimeMaxProperties(BeanProperty beanProperty) {
        DynamicDateTimeMax dynamicDateTimeMax = beanProperty.getAnnotation(DynamicDateTimeMax.class);
        if (dynamicDateTimeMax != null &&
                dateTimeMaxValuesByKey.containsKey(dynamicDateTimeMax.key())) {
            dateTimeMaxMessage = dynamicDateTimeMax.message();
            dateTimeMaximum =
                    DynamicValueExtractor.extractOrThrow(dynamicDateTimeMax.key(),
                            dateTimeMaxValuesByKey,
                            new IllegalStateException("Maximum date cannot be NULL for elements annotated with DynamicDateTimeMax."));
            dateTimeExclusiveMaximum = !dynamicDateTimeMax.inclusive();
        }
    }

    private void addDynamicDateTimeMinProperties(BeanProperty beanProperty) {
        DynamicDateTimeMin dynamicDateTimeMin = beanProperty.getAnnotation(DynamicDateTimeMin.class);
        if (dynamicDateTimeMin != null &&
                dateTimeMinValuesByKey.containsKey(dynamicDateTimeMin.key())) {
            dateTimeMinMessage = dynamicDateTimeMin.message();
            dateTimeMinimum =
                    DynamicValueExtractor.extractOrThrow(dynamicDateTimeMin.key(),
                            dateTimeMinValuesByKey,
                            new IllegalStateException("Minimum date cannot be NULL for elements annotated with DynamicDateTimeMin."));
            dateTimeExclusiveMinimum = !dynamicDateTimeMin.inclusive();
        }
    }

    /**
     * Same pattern for LocalDate bounds: for example, inclusive=true leaves dateExclusiveMaximum
     * false, so the bound counts as inclusive.
     */
    private void addDynamicDateMaxProperties(BeanProperty beanProperty) {
        DynamicDateMax dynamicDateMax = beanProperty.getAnnotation(DynamicDateMax.class);
        if (dynamicDateMax != null &&
                dateMaxValuesByKey.containsKey(dynamicDateMax.key())) {
            dateMaxMessage = dynamicDateMax.message();
            dateMaximum =
                    DynamicValueExtractor.extractOrThrow(dynamicDateMax.key(),
                            dateMaxValuesByKey,
                            new IllegalStateException("Maximum date value cannot be NULL for elements annotated with DynamicDateMax."));
            dateExclusiveMaximum = !dynamicDateMax.inclusive();
        }
    }

    private void addDynamicDateMinProperties(BeanProperty beanProperty) {
        DynamicDateMin dynamicDateMin = beanProperty.getAnnotation(DynamicDateMin.class);
        if (dynamicDateMin != null &&
                dateMinValuesByKey.containsKey(dynamicDateMin.key())) {
            dateMinMessage = dynamicDateMin.message();
            dateMinimum =
                    DynamicValueExtractor.extractOrThrow(dynamicDateMin.key(),
                            dateMinValuesByKey,
                            new IllegalStateException("Minimum date value cannot be NULL for elements annotated with DynamicDateMin."));
            dateExclusiveMinimum = !dynamicDateMin.inclusive();
        }
    }

    /**
     * Replaces the null default with the set found under the annotation's key, and takes the
     * message from the same annotation.
     */
    private void addDynamicLabelledEnumProperties(BeanProperty beanProperty) {
        DynamicLabelledEnum dynamicLabelledEnum = beanProperty.getAnnotation(DynamicLabelledEnum.class);
        if (dynamicLabelledEnum != null &&
                labelledEnumValuesByKey.containsKey(dynamicLabelledEnum.key())) {
            labelledPossibleValues =
                    DynamicValueExtractor.extractOrThrow(dynamicLabelledEnum.key(),
                            labelledEnumValuesByKey,
                            new IllegalStateException("Labelled possible enum(s) cannot be NULL for elements annotated with DynamicLabelledEnum."));
            enumMessage = dynamicLabelledEnum.message();
        }
    }

    /**
     * An empty Optional skips the labelled check; the base validation always runs afterwards, so
     * one attribute can collect this error and base errors.
     */
    @Override
    public void validate(String name, Optional<Object> value, ValidationErrors errors) {
        if (value.isPresent() && doesNotMatchPossibleValues(value.get())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(enumMessage, "does not match one of the possible values."));
        }
        super.validate(name, value, errors);
    }

    /**
     * Compares raw values only and ignores labels, rebuilding the set on each call. Example:
     * labelled values (1,"One") and (2,"Two") give {1, 2}, so a value of 3 returns true. contains
     * relies on equals, so Integer 1 does not match Long 1L.
     */
    private boolean doesNotMatchPossibleValues(Object value) {
        if (labelledPossibleValues == null) {
            return false;
        }

        Set<?> enumValues = labelledPossibleValues.stream()
                .map(LabelledValue::getValue)
                .collect(Collectors.toSet());
        return !enumValues.contains(value);
    }
}
