/*
 * Extends the string schema with length limits, patterns and allowed values read at runtime from
 * maps, chosen by the key on each Dynamic* annotation of the bean property. After the base
 * enrichment, enrichWithBeanProperty applies size, then pattern, then enum settings through the
 * base setters. A property may carry DynamicEnum or DynamicLabelledEnum but not both. validate
 * checks the value against the labelled values before handing over to the base validation. The
 * base possible-value check is overridden to use the dynamic enum message when one is set.
 */
package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.validation.schema.BaseStringSchema;
import com.lanrofen.gateway.webapi.validation.schema.PatternItem;
import com.fasterxml.jackson.databind.BeanProperty;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DynamicStringSchema extends BaseStringSchema {

    protected Map<String, Set<String>> enumValuesByKey;

    protected Map<String, Set<LabelledValue<?>>> labelledEnumsByKey;

    protected Map<String, Integer> sizeMinValuesByKey;
    protected Map<String, Integer> sizeMaxValuesByKey;
    protected Map<String, List<PatternItem>> patternValuesByKey;

    protected String enumMessage;


    /**
     * Starts empty rather than null, so the labelled check treats an empty set as nothing to
     * enforce.
     */
    private Set<LabelledValue<?>> labelledPossibleValues = new LinkedHashSet<>();

    public DynamicStringSchema(Map<String, Set<String>> enumValuesByKey,
                               Map<String, Set<LabelledValue<?>>> labelledEnumValuesByKey,
                               Map<String, Integer> sizeMinValuesByKey,
                               Map<String, Integer> sizeMaxValuesByKey,
                               Map<String, List<PatternItem>> patternValuesByKey) {
        this.enumValuesByKey = enumValuesByKey;
        this.labelledEnumsByKey = labelledEnumValuesByKey;
        this.sizeMinValuesByKey = sizeMinValuesByKey;
        this.sizeMaxValuesByKey = sizeMaxValuesByKey;
        this.patternValuesByKey = patternValuesByKey;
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
        addDynamicPatternProperties(beanProperty);
        addDynamicEnumProperties(beanProperty);
    }

    /**
     * The message is taken whenever DynamicSize is present, even if neither map has the key. Each
     * bound is set only when its own map has the key, so a key found only in sizeMaxValuesByKey
     * sets just the maximum. The defaults apply only to a key mapped to null: Integer.MAX_VALUE
     * for the maximum and Integer.MIN_VALUE for the minimum.
     */
    private void addDynamicSizeProperties(BeanProperty beanProperty) {
        DynamicSize dynamicSize = beanProperty.getAnnotation(DynamicSize.class);

        if (dynamicSize != null) {
            sizeMessage = dynamicSize.message();
            if (sizeMaxValuesByKey.containsKey(dynamicSize.key())) {
                setMaxLength(
                        DynamicValueExtractor.extractOrDefault(dynamicSize.key(),
                                sizeMaxValuesByKey, Integer.MAX_VALUE)
                );
            }
            if (sizeMinValuesByKey.containsKey(dynamicSize.key())) {
                setMinLength(
                        DynamicValueExtractor.extractOrDefault(dynamicSize.key(),
                                sizeMinValuesByKey, Integer.MIN_VALUE)
                );
            }
        }
    }

    /**
     * Replaces the pattern list only for a known key; a key mapped to null throws instead of
     * clearing the patterns.
     */
    private void addDynamicPatternProperties(BeanProperty beanProperty) {
        DynamicPattern dynamicPattern = beanProperty.getAnnotation(DynamicPattern.class);

        if (dynamicPattern != null && patternValuesByKey.containsKey(dynamicPattern.key())) {
            setPatternList(
                    DynamicValueExtractor.extractOrThrow(dynamicPattern.key(),
                            patternValuesByKey, new IllegalStateException("Pattern values cannot be NULL for elements annoated with DynamicPattern."))
            );
        }
    }

    /**
     * The conflict check comes before any key lookup, so having both annotations fails even when
     * neither key is known. When DynamicEnum is present the labelled map is never read, and an
     * unknown DynamicEnum key leaves the enums and the message unset.
     */
    private void addDynamicEnumProperties(BeanProperty beanProperty) {
        DynamicEnum dynamicEnum =
                beanProperty.getAnnotation(DynamicEnum.class);
        DynamicLabelledEnum dynamicLabelledEnum =
                beanProperty.getAnnotation(DynamicLabelledEnum.class);

        if (dynamicEnum != null) {
            if (dynamicLabelledEnum != null) {
                throw new IllegalStateException("Property cannot be annotated with both DynamicEnum and DynamicLablledEnum.");
            }
            if (enumValuesByKey.containsKey(dynamicEnum.key())) {
                setEnums(
                        DynamicValueExtractor.extractOrThrow(dynamicEnum.key(),
                                enumValuesByKey, new IllegalStateException("Enum values cannot be NULL for elements annoated with DynamicEnum."))
                );
                enumMessage = dynamicEnum.message();
            }
        } else if (dynamicLabelledEnum != null &&
                labelledEnumsByKey.containsKey(dynamicLabelledEnum.key())) {
            labelledPossibleValues =
                    DynamicValueExtractor.extractOrThrow(dynamicLabelledEnum.key(),
                            labelledEnumsByKey,
                            new IllegalStateException("Labelled possible enum(s) cannot be NULL for elements annotated with DynamicLabelledEnum."));
            enumMessage = dynamicLabelledEnum.message();
        }
    }

    /**
     * The labelled check runs first and the base validation always follows, so a value outside the
     * labelled set can report this error along with any base errors.
     */
    @Override
    public void validate(String name, Optional<String> value, ValidationErrors errors) {
        if (noExistingLabelledPossibleValueMatches(value)) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(enumMessage, "Must be one of the possible values."));
        }
        super.validate(name, value, errors);
    }

    /**
     * Example: with labelled values ("A","Alpha") and ("B","Beta"), the value "C" is present, the
     * set is not empty and no getValue equals "C", so this returns true. An empty Optional or an
     * empty set gives false.
     */
    private boolean noExistingLabelledPossibleValueMatches(Optional<String> value) {
        if (value.isPresent() && !labelledPossibleValues.isEmpty()) {
            return labelledPossibleValues.stream()
                    .noneMatch(lpv -> lpv.getValue().equals(value.get()));
        } else {
            return false;
        }
    }

    /**
     * A non-blank enumMessage, set by either enum annotation, switches to a plain membership test
     * on getEnums that reports that message; otherwise the base check and its own message apply.
     */
    @Override
    protected void validateAgainstPossibleValues(String name, String value, ValidationErrors errors) {
        if (StringUtils.isNotBlank(enumMessage)) {
            if (!getEnums().contains(value)) {
                errors.addAttributeError(name, enumMessage);
            }
        } else {
            super.validateAgainstPossibleValues(name, value, errors);
        }
    }

}
