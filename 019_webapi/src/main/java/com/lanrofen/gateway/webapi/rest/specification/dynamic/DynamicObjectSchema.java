/*
 * Applies date and date-time bounds to an object schema from lookup maps supplied at construction,
 * chosen by the key named in each annotation on the bean property. enrichWithBeanProperty lets the
 * base class fill in its properties first and then runs four helpers, one per bound. Each helper
 * overwrites the inherited bound, its message and its exclusive flag only when its annotation is
 * present and the annotation's key is found in the matching map. Where the key is absent, whatever
 * the base class set stays untouched.
 */
package com.lanrofen.gateway.webapi.rest.specification.dynamic;

import com.lanrofen.gateway.webapi.rest.specification.BaseObjectSchema;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicDateMax;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicDateMin;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicDateTimeMax;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicDateTimeMin;
import com.fasterxml.jackson.databind.BeanProperty;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;

public class DynamicObjectSchema extends BaseObjectSchema {

    /**
     * Key-to-bound maps; each must be non-null whenever a property carries the matching
     * annotation, since the helpers call containsKey on it directly.
     */
    protected Map<String, LocalDate> dateMinValuesByKey;

    protected Map<String, LocalDate> dateMaxValuesByKey;

    protected Map<String, Instant> dateTimeMinValuesByKey;

    protected Map<String, Instant> dateTimeMaxValuesByKey;

    public DynamicObjectSchema(Map<String, LocalDate> dateMinValuesByKey,
                               Map<String, LocalDate> dateMaxValuesByKey,
                               Map<String, Instant> dateTimeMinValuesByKey,
                               Map<String, Instant> dateTimeMaxValuesByKey) {
        this.dateMinValuesByKey = dateMinValuesByKey;
        this.dateMaxValuesByKey = dateMaxValuesByKey;
        this.dateTimeMinValuesByKey = dateTimeMinValuesByKey;
        this.dateTimeMaxValuesByKey = dateTimeMaxValuesByKey;
    }

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        // The base call runs first so that the dynamic bounds below overwrite any static ones it
        // sets for the same property.
        super.enrichWithBeanProperty(beanProperty);

        addDynamicDateMinProperties(beanProperty);
        addDynamicDateMaxProperties(beanProperty);
        addDynamicDateTimeMinProperties(beanProperty);
        addDynamicDateTimeMaxProperties(beanProperty);
    }

    private void addDynamicDateTimeMaxProperties(BeanProperty beanProperty) {
        DynamicDateTimeMax dynamicDateTimeMax = beanProperty.getAnnotation(DynamicDateTimeMax.class);
        if (dynamicDateTimeMax != null && dateTimeMaxValuesByKey.containsKey(dynamicDateTimeMax.key())) {
            dateTimeMaxMessage = dynamicDateTimeMax.message();
            // Because containsKey has already passed, this throws only when the key is present but
            // mapped to null.
            dateTimeMaximum = DynamicValueExtractor.extractOrThrow(dynamicDateTimeMax.key(), dateTimeMaxValuesByKey, new IllegalStateException(
                    "Maximum date cannot be NULL for elements annotated with DynamicDateTimeMax."));
            // The annotation states inclusiveness and the schema stores the opposite, so
            // inclusive=true stores false here.
            dateTimeExclusiveMaximum = !dynamicDateTimeMax.inclusive();
        }
    }

    private void addDynamicDateTimeMinProperties(BeanProperty beanProperty) {
        DynamicDateTimeMin dynamicDateTimeMin = beanProperty.getAnnotation(DynamicDateTimeMin.class);
        // Same rule as the maximum: it is skipped silently when the key is missing and throws on a
        // key mapped to null.
        if (dynamicDateTimeMin != null && dateTimeMinValuesByKey.containsKey(dynamicDateTimeMin.key())) {
            dateTimeMinMessage = dynamicDateTimeMin.message();
            dateTimeMinimum = DynamicValueExtractor.extractOrThrow(dynamicDateTimeMin.key(), dateTimeMinValuesByKey, new IllegalStateException(
                    "Minimum date cannot be NULL for elements annotated with DynamicDateTimeMin."));
            dateTimeExclusiveMinimum = !dynamicDateTimeMin.inclusive();
        }
    }

    private void addDynamicDateMaxProperties(BeanProperty beanProperty) {
        DynamicDateMax dynamicDateMax = beanProperty.getAnnotation(DynamicDateMax.class);
        // Date bounds hold LocalDate values, while the date-time bounds above hold Instant values.
        if (dynamicDateMax != null && dateMaxValuesByKey.containsKey(dynamicDateMax.key())) {
            dateMaxMessage = dynamicDateMax.message();
            dateMaximum = DynamicValueExtractor.extractOrThrow(dynamicDateMax.key(), dateMaxValuesByKey, new IllegalStateException(
                    "Maximum date value cannot be NULL for elements annotated with DynamicDateMax."));
            dateExclusiveMaximum = !dynamicDateMax.inclusive();
        }
    }

    private void addDynamicDateMinProperties(BeanProperty beanProperty) {
        DynamicDateMin dynamicDateMin = beanProperty.getAnnotation(DynamicDateMin.class);
        if (dynamicDateMin != null && dateMinValuesByKey.containsKey(dynamicDateMin.key())) {
            dateMinMessage = dynamicDateMin.message();
            dateMinimum = DynamicValueExtractor.extractOrThrow(dynamicDateMin.key(), dateMinValuesByKey, new IllegalStateException(
                    "Minimum date value cannot be NULL for elements annotated with DynamicDateMin."));
            dateExclusiveMinimum = !dynamicDateMin.inclusive();
        }
    }

}
