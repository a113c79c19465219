/*
 * Extends a string schema with size limits, patterns and allowed values, each looked up by the key
 * named in an annotation on the bean property, and validates values against them.
 * enrichWithBeanProperty runs the base enrichment and then the size, pattern and enum helpers.
 * Each helper applies its setting only when the annotation is present and its key exists in the
 * matching map. An element may carry plain allowed values or labelled ones but not both: labelled
 * values are checked in validate, and plain ones in the overridden validateAgainstPossibleValues.
 */
package com.lanrofen.gateway.webapi.rest.specification.dynamic;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.rest.specification.BaseStringSchema;
import com.lanrofen.gateway.webapi.validation.schema.PatternItem;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicEnum;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicLabelledEnum;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicPattern;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicSize;
import com.fasterxml.jackson.databind.BeanProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DynamicStringSchema extends BaseStringSchema {

    protected Map<String, Set<String>> enumValuesByKey;

    protected Map<String, Integer> sizeMinValuesByKey;

    protected Map<String, Integer> sizeMaxValuesByKey;

    protected Map<String, List<PatternItem>> patternValuesByKey;

    protected Map<String, Set<LabelledValue>> labelledEnumsByKey;

    /**
     * Starts empty, so validate skips the labelled check until a labelled annotation with a known
     * key replaces this set.
     */
    protected Set<LabelledValue> labelledPossibleValues;

    /**
     * Set by either enum annotation; when non-blank, it switches validateAgainstPossibleValues to
     * its own membership check and replaces the default error text.
     */
    protected String enumMessage;

    public DynamicStringSchema(Map<String, Set<String>> enumValuesByKey,
                               Map<String, Integer> sizeMinValuesByKey,
                               Map<String, Integer> sizeMaxValuesByKey,
                               Map<String, List<PatternItem>> patternValuesByKey,
                               Map<String, Set<LabelledValue>> labelledEnumsByKey) {
        labelledPossibleValues = new HashSet<>();
        this.enumValuesByKey = enumValuesByKey;
        this.sizeMinValuesByKey = sizeMinValuesByKey;
        this.sizeMaxValuesByKey = sizeMaxValuesByKey;
        this.patternValuesByKey = patternValuesByKey;
        this.labelledEnumsByKey = labelledEnumsByKey;
    }

    public String getEnumMessage() {
        return enumMessage;
    }

    public Set<LabelledValue> getLabelledPossibleValues() {
        return labelledPossibleValues;
    }

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);

        addDynamicSizeProperties(beanProperty);
        addDynamicPatternProperties(beanProperty);
        addDynamicEnumProperties(beanProperty);
    }

    @Override
    public void validate(String name, Optional<String> value, ValidationErrors errors) {
        // The labelled check runs before the base validation, so a bad value can collect this
        // error plus any the base adds. Example: labelled values whose toString gives A and B,
        // value C: one error here, using the fallback text if enumMessage is blank.
        if (notAllItemsArePossibleValues(value)) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(enumMessage, "Must be one of the possible values."));
        }

        super.validate(name, value, errors);
    }

    @Override
    protected void validateAgainstPossibleValues(String name, String value, ValidationErrors errors) {
        if (StringUtils.isNotBlank(enumMessage)) {
            // With a custom message, the check is against the plain enum set; without one, the
            // base class decides.
            if (!getEnums().contains(value)) {
                errors.addAttributeError(name, enumMessage);
            }
        } else {
            super.validateAgainstPossibleValues(name, value, errors);
        }
    }

    private void addDynamicSizeProperties(BeanProperty beanProperty) {
        DynamicSize dynamicSize = beanProperty.getAnnotation(DynamicSize.class);
        if (dynamicSize != null) {
            // The message is taken whenever the annotation is present, even if neither map holds
            // its key.
            sizeMessage = dynamicSize.message();

            if (sizeMaxValuesByKey.containsKey(dynamicSize.key())) {
                // containsKey has passed, so the default applies only to a key mapped to null; the
                // maximum then becomes Integer.MAX_VALUE.
                setMaxLength(DynamicValueExtractor.extractOrDefault(dynamicSize.key(), sizeMaxValuesByKey, Integer.MAX_VALUE));
            }
            if (sizeMinValuesByKey.containsKey(dynamicSize.key())) {
                setMinLength(DynamicValueExtractor.extractOrDefault(dynamicSize.key(), sizeMinValuesByKey, Integer.MIN_VALUE));
            }
        }
    }

    private void addDynamicPatternProperties(BeanProperty beanProperty) {
        DynamicPattern dynamicPattern = beanProperty.getAnnotation(DynamicPattern.class);
        if (dynamicPattern != null && patternValuesByKey.containsKey(dynamicPattern.key())) {
            setPatternList(DynamicValueExtractor.extractOrThrow(dynamicPattern.key(), patternValuesByKey, new IllegalStateException(
                    "Pattern values cannot be NULL for elements annoated with DynamicPattern.")));
        }
    }

    private void addDynamicEnumProperties(BeanProperty beanProperty) {
        DynamicLabelledEnum dynamicLabelledEnum = beanProperty.getAnnotation(DynamicLabelledEnum.class);
        DynamicEnum dynamicEnum = beanProperty.getAnnotation(DynamicEnum.class);
        // Carrying both annotations on one element is a configuration error and fails enrichment
        // at once.
        if (dynamicLabelledEnum != null && dynamicEnum != null) {
            throw new IllegalStateException("Element cannot be annotated with both DynamicEnum and DynamicLablledEnum.");
        }

        // The labelled branch is tried first; an unknown key in either branch leaves the schema
        // unchanged.
        if (dynamicLabelledEnum != null && labelledEnumsByKey.containsKey(dynamicLabelledEnum.key())) {
            addDynamicLabelledEnumProperties(dynamicLabelledEnum);
        } else if (dynamicEnum != null && enumValuesByKey.containsKey(dynamicEnum.key())) {
            addDynamicEnumProperties(dynamicEnum);
        }
    }

    private void addDynamicEnumProperties(DynamicEnum dynamicEnum) {
        setEnums(DynamicValueExtractor.extractOrThrow(dynamicEnum.key(), enumValuesByKey, new IllegalStateException(
                "Enum values cannot be NULL for elements annoated with DynamicEnum.")));
        enumMessage = dynamicEnum.message();
    }

    private void addDynamicLabelledEnumProperties(DynamicLabelledEnum dynamicLabelledEnum) {
        enumMessage = dynamicLabelledEnum.message();
        // Replaces the empty set from the constructor, which turns on the check in
        // notAllItemsArePossibleValues.
        labelledPossibleValues = DynamicValueExtractor.extractOrThrow(dynamicLabelledEnum.key(), labelledEnumsByKey, new IllegalStateException(
            "Labelled possible enum(s) cannot be NULL for elements annotated with DynamicLabelledEnum."));
    }

    /**
     * Returns true only for a present value that is not among the labelled values' string forms.
     * An empty Optional or an empty labelled set always passes. The string set is rebuilt on every
     * call.
     */
    private boolean notAllItemsArePossibleValues(Optional<String> value) {
        if (value.isPresent() && !labelledPossibleValues.isEmpty()) {
            Set<String> values = labelledPossibleValues.stream()
                .map(LabelledValue::toString)
                .collect(Collectors.toSet());
            return !values.contains(value.get());
        }
        return false;
    }

}
