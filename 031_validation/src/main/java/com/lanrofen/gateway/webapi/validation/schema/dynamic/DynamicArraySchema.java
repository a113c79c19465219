/*
 * Array schema whose size bounds and allowed item values come from maps keyed by annotation keys,
 * applied when the schema is enriched with a bean property. enrichWithBeanProperty runs the base
 * enrichment first. It then reads DynamicSize for the item bounds and either DynamicEnum or
 * DynamicLabelledEnum for the allowed values. validate checks every item of a present collection
 * against the plain enums, or failing that against the values of the labelled ones, and then runs
 * the base validation.
 */
package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.validation.schema.BaseArraySchema;
import com.fasterxml.jackson.databind.BeanProperty;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Dynamic ArraySchema containing some useful methods for nested object inside query params.
 * For annotations: all annotations from {@see com.lanrofen.gateway.webapi.core.validation.constraints} module will be processed
 *
 */
public class DynamicArraySchema extends BaseArraySchema {

    /**
     * These maps are the factory's own instances, held by reference; a key missing from a map
     * leaves the matching setting untouched.
     */
    protected Map<String, Integer> sizeMinValuesByKey;
    protected Map<String, Integer> sizeMaxValuesByKey;
    protected Map<String, Set<String>> enumValuesByKey;
    protected Map<String, Set<LabelledValue<?>>> labelledEnumValuesByKey;
    protected String enumMessage;

    /**
     * Starts empty, so the labelled check is skipped unless DynamicLabelledEnum names a key that
     * is present.
     */
    private Set<LabelledValue<?>> labelledPossibleValues = new LinkedHashSet<>();

    public DynamicArraySchema(Map<String, Integer> sizeMinValuesByKey, Map<String, Integer> sizeMaxValuesByKey, Map<String, Set<String>> enumValuesByKey, Map<String, Set<LabelledValue<?>>> labelledEnumValuesByKey) {
        this.sizeMinValuesByKey = sizeMinValuesByKey;
        this.sizeMaxValuesByKey = sizeMaxValuesByKey;
        this.enumValuesByKey = enumValuesByKey;
        this.labelledEnumValuesByKey = labelledEnumValuesByKey;
    }

    public String getEnumMessage() {
        return enumMessage;
    }

    public Set<LabelledValue<?>> getLabelledPossibleValues() {
        return labelledPossibleValues;
    }

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);

        addDynamicSizeProperties(beanProperty);
        addDynamicEnumProperties(beanProperty);
    }

    private void addDynamicSizeProperties(BeanProperty beanProperty) {
        DynamicSize dynamicSize = beanProperty.getAnnotation(DynamicSize.class);

        if(dynamicSize != null) {
            // The message is taken from the annotation even when neither map has its key.
            this.sizeMessage = dynamicSize.message();

            if(sizeMaxValuesByKey.containsKey(dynamicSize.key())) {
                // Bounds change only for keys present in the map; for an absent key the previous
                // maxItems stays.
                setMaxItems(DynamicValueExtractor.extractOrDefault(dynamicSize.key(), sizeMaxValuesByKey, Integer.MAX_VALUE));
            }

            if(sizeMinValuesByKey.containsKey(dynamicSize.key())) {
                setMinItems(DynamicValueExtractor.extractOrDefault(dynamicSize.key(), sizeMinValuesByKey, Integer.MIN_VALUE));
            }
        }
    }

    private void addDynamicEnumProperties(BeanProperty beanProperty) {
        DynamicEnum dynamicEnum = beanProperty.getAnnotation(DynamicEnum.class);
        DynamicLabelledEnum dynamicLabelledEnum = beanProperty.getAnnotation(DynamicLabelledEnum.class);

        if(dynamicEnum != null) {
            if(dynamicLabelledEnum != null) {
                // A property carrying both annotations is rejected outright, rather than letting
                // one of them win.
                throw new IllegalStateException("Property cannot be annotated with both DynamicEnum and DynamicLablledEnum.");
            }

            if(enumValuesByKey.containsKey(dynamicEnum.key())) {
                setEnums(DynamicValueExtractor.extractOrThrow(dynamicEnum.key(), this.enumValuesByKey, new IllegalStateException("Enum values cannot be NULL for elements annoated with DynamicEnum.")));
                // The message is set only when the key is present, so an unknown key leaves
                // enumMessage null, and validate falls back to its default text.
                this.enumMessage = dynamicEnum.message();
            }
        } else if(dynamicLabelledEnum != null) {
            if(labelledEnumValuesByKey.containsKey(dynamicLabelledEnum.key())) {
                labelledPossibleValues = DynamicValueExtractor.extractOrThrow(dynamicLabelledEnum.key(), this.labelledEnumValuesByKey, new IllegalStateException("Labelled possible enum(s) cannot be NULL for elements annotated with DynamicLabelledEnum."));
                this.enumMessage = dynamicLabelledEnum.message();
            }
        }
    }

    @Override
    public void validate(String name, Optional<Collection<?>> value, ValidationErrors errors) {
        // The enum check runs first, so its error is recorded before any error from the base
        // validation.
        if (notAllItemsMatchOneOfThePossibleValues(value)) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(enumMessage, "At least one item does not match one of the possible values."));
        }

        super.validate(name, value, errors);
    }

    private boolean notAllItemsMatchOneOfThePossibleValues(Optional<Collection<?>> value) {
        if (value.isPresent()) {
            // Plain enums take precedence; labelled values are used only when getEnums() is empty.
            if (!getEnums().isEmpty()) {
                return notAllItemsMatchOneOfThePossibleValues(value.get(), getEnums());
            } else if (!labelledPossibleValues.isEmpty()) {
                // Items are compared with the raw values, not the labels, using equals, so an item
                // of another type, such as Long 1 against Integer 1, does not match.
                Set<?> enumValues = labelledPossibleValues.stream().map(LabelledValue::getValue).collect(Collectors.toSet());
                return notAllItemsMatchOneOfThePossibleValues(value.get(), enumValues);
            }
        }

        // An absent value, or no allowed values at all, never produces an enum error.
        return false;
    }

    private boolean notAllItemsMatchOneOfThePossibleValues(Collection<?> value, Set<?> enumValues) {
        // containsAll is true for an empty collection, so an empty array passes; with allowed {A,
        // B}, the items [A, C] fail because C is not allowed.
        return !enumValues.containsAll(value);
    }

}
