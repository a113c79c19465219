/*
 * Holds per-key bounds, enum sets and patterns, and hands them to the dynamic schema types it
 * creates for arrays, integers, objects, numbers and strings. Values are gathered through the
 * Builder's with-methods and passed to the factory by build. Each schema the factory creates
 * receives the relevant maps and reads them when a bean property's annotation names a key. Nothing
 * is copied: the builder, the factory and every schema share the same map instances.
 */
package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.validation.schema.BaseJsonSchemaFactory;
import com.lanrofen.gateway.webapi.validation.schema.PatternItem;
import com.fasterxml.jackson.module.jsonSchema.types.ArraySchema;
import com.fasterxml.jackson.module.jsonSchema.types.IntegerSchema;
import com.fasterxml.jackson.module.jsonSchema.types.NumberSchema;
import com.fasterxml.jackson.module.jsonSchema.types.ObjectSchema;
import com.fasterxml.jackson.module.jsonSchema.types.StringSchema;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Can be passed to ValidatableSchemaFactoryWrapper, whose constructor takes any
 * BaseJsonSchemaFactory, so that a visit builds the dynamic schema types below.
 */
public class DynamicJsonSchemaFactory extends BaseJsonSchemaFactory {

    /**
     * Each map goes from an annotation key to the value that an annotated property should get; the
     * schemas check containsKey before using a key.
     */
    private Map<String, Long> integerMinValuesByKey;
    private Map<String, Long> integerMaxValuesByKey;
    private Map<String, Set<String>> enumValuesByKey;
    private Map<String, Set<LabelledValue<?>>> labelledEnumValuesByKey;
    private Map<String, BigDecimal> decimalMinValuesByKey;
    private Map<String, BigDecimal> decimalMaxValuesByKey;
    private Map<String, LocalDate> dateMinValuesByKey;
    private Map<String, LocalDate> dateMaxValuesByKey;
    private Map<String, Instant> dateTimeMinValuesByKey;
    private Map<String, Instant> dateTimeMaxValuesByKey;
    private Map<String, Integer> sizeMinValuesByKey;
    private Map<String, Integer> sizeMaxValuesByKey;
    private Map<String, List<PatternItem>> patternValuesByKey;

    /**
     * Private, so instances come only from Builder.build; the maps are stored as given, not
     * copied.
     */
    private DynamicJsonSchemaFactory(final Map<String, Long> integerMinValuesByKey,
                                     final Map<String, Long> integerMaxValuesByKey,
                                     final Map<String, Set<String>> enumValuesByKey,
                                     final Map<String, Set<LabelledValue<?>>> labelledEnumValuesByKey,
                                     final Map<String, BigDecimal> decimalMinValuesByKey,
                                     final Map<String, BigDecimal> decimalMaxValuesByKey,
                                     final Map<String, LocalDate> dateMinValuesByKey,
                                     final Map<String, LocalDate> dateMaxValuesByKey,
                                     final Map<String, Instant> dateTimeMinValuesByKey,
                                     final Map<String, Instant> dateTimeMaxValuesByKey,
                                     final Map<String, Integer> sizeMinValuesByKey,
                                     final Map<String, Integer> sizeMaxValuesByKey,
                                     final Map<String, List<PatternItem>> patternValuesByKey) {

        this.integerMinValuesByKey = integerMinValuesByKey;
        this.integerMaxValuesByKey = integerMaxValuesByKey;
        this.enumValuesByKey = enumValuesByKey;
        this.labelledEnumValuesByKey = labelledEnumValuesByKey;
        this.decimalMinValuesByKey = decimalMinValuesByKey;
        this.decimalMaxValuesByKey = decimalMaxValuesByKey;
        this.dateMinValuesByKey = dateMinValuesByKey;
        this.dateMaxValuesByKey = dateMaxValuesByKey;
        this.dateTimeMinValuesByKey = dateTimeMinValuesByKey;
        this.dateTimeMaxValuesByKey = dateTimeMaxValuesByKey;
        this.sizeMinValuesByKey = sizeMinValuesByKey;
        this.sizeMaxValuesByKey = sizeMaxValuesByKey;
        this.patternValuesByKey = patternValuesByKey;
    }

    /**
     * Each call makes a new schema, but all of them read the same maps, so a change to a map
     * reaches every schema that reads it afterwards.
     */
    @Override
    public ArraySchema arraySchema() {
        // Array size bounds use the same maps as string sizes, so one key set through withSize
        // bounds both kinds.
        return new DynamicArraySchema(sizeMinValuesByKey, sizeMaxValuesByKey, enumValuesByKey, labelledEnumValuesByKey);
    }

    @Override
    public IntegerSchema integerSchema() {
        return new DynamicIntegerSchema(integerMinValuesByKey, integerMaxValuesByKey);
    }

    @Override
    public ObjectSchema objectSchema() {
        // Object schemas get the date, date-time and labelled-enum maps only, not the plain enum
        // map.
        return new DynamicObjectSchema(dateMinValuesByKey, dateMaxValuesByKey, dateTimeMinValuesByKey, dateTimeMaxValuesByKey, labelledEnumValuesByKey);
    }

    @Override
    public NumberSchema numberSchema() {
        return new DynamicNumberSchema(decimalMinValuesByKey, decimalMaxValuesByKey);
    }

    @Override
    public StringSchema stringSchema() {
        // String schemas receive both enum maps, the size maps and the pattern lists.
        return new DynamicStringSchema(enumValuesByKey, labelledEnumValuesByKey, sizeMinValuesByKey, sizeMaxValuesByKey, patternValuesByKey);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects values into fresh maps; each with-method returns the builder for chaining.
     */
    public static class Builder {

        private Map<String, Long> integerMinValuesByKey = new HashMap<>();
        private Map<String, Long> integerMaxValuesByKey = new HashMap<>();
        private Map<String, Set<String>> enumValuesByKey = new HashMap<>();
        private Map<String, Set<LabelledValue<?>>> labelledEnumValuesByKey = new HashMap<>();
        private Map<String, BigDecimal> decimalMinValuesByKey = new HashMap<>();
        private Map<String, BigDecimal> decimalMaxValuesByKey = new HashMap<>();
        private Map<String, LocalDate> dateMinValuesByKey = new HashMap<>();
        private Map<String, LocalDate> dateMaxValuesByKey = new HashMap<>();
        private Map<String, Instant> dateTimeMinValuesByKey = new HashMap<>();
        private Map<String, Instant> dateTimeMaxValuesByKey = new HashMap<>();
        private Map<String, Integer> sizeMinValuesByKey = new HashMap<>();
        private Map<String, Integer> sizeMaxValuesByKey = new HashMap<>();
        private Map<String, List<PatternItem>> patternValuesByKey = new HashMap<>();

        /**
         * A second call with the same key replaces the earlier value.
         */
        public Builder withIntegerMax(String key, long value) {
            integerMaxValuesByKey.put(key, value);
            return this;
        }

        public Builder withIntegerMin(String key, long value) {
            integerMinValuesByKey.put(key, value);
            return this;
        }

        public Builder withEnum(String key, Set<String> value) {
            // The set is stored as passed, so later changes to it show up in validation.
            enumValuesByKey.put(key, value);
            return this;
        }

        public Builder withLabelledEnum(String key, Set<LabelledValue<?>> labelledEnumValues) {
            labelledEnumValuesByKey.put(key, labelledEnumValues);
            return this;
        }

        public Builder withDecimalMin(String key, BigDecimal value) {
            decimalMinValuesByKey.put(key, value);
            return this;
        }

        public Builder withDecimalMax(String key, BigDecimal value) {
            decimalMaxValuesByKey.put(key, value);
            return this;
        }

        public Builder withDateMin(String key, LocalDate value) {
            dateMinValuesByKey.put(key, value);
            return this;
        }

        public Builder withDateMax(String key, LocalDate value) {
            dateMaxValuesByKey.put(key, value);
            return this;
        }

        public Builder withDateTimeMin(String key, Instant value) {
            dateTimeMinValuesByKey.put(key, value);
            return this;
        }

        public Builder withDateTimeMax(String key, Instant value) {
            dateTimeMaxValuesByKey.put(key, value);
            return this;
        }

        /**
         * Both maps get the key even when a bound is null, so schemas that check containsKey treat
         * the key as present for the minimum and the maximum alike.
         */
        public Builder withSize(String key, Integer minimum, Integer maximum) {
            sizeMinValuesByKey.put(key, minimum);
            sizeMaxValuesByKey.put(key, maximum);
            return this;
        }

        public Builder withPattern(String key, PatternItem patternItem) {
            // Wraps the item in a fixed-size list of one element; a later withPattern or
            // withPatterns call for the same key replaces it.
            patternValuesByKey.put(key, Arrays.asList(patternItem));
            return this;
        }

        public Builder withPatterns(String key, List<PatternItem> patternItems) {
            patternValuesByKey.put(key, patternItems);
            return this;
        }

        /**
         * The builder's own maps go to the factory, so calling with-methods after build also
         * changes the built factory, and building twice yields factories that share maps.
         */
        public DynamicJsonSchemaFactory build() {
            return new DynamicJsonSchemaFactory(integerMinValuesByKey, integerMaxValuesByKey, enumValuesByKey, labelledEnumValuesByKey,
                    decimalMinValuesByKey, decimalMaxValuesByKey,
                    dateMinValuesByKey, dateMaxValuesByKey,
                    dateTimeMinValuesByKey, dateTimeMaxValuesByKey,
                    sizeMinValuesByKey, sizeMaxValuesByKey, patternValuesByKey);
        }

    }

}
