/*
 * Integer schema whose minimum and maximum come from maps keyed by the DynamicMin and DynamicMax
 * annotation keys. After the base enrichment, each annotation whose key is in its map sets the
 * bound and its error message, overwriting any bound or message the base enrichment set.
 */
package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import com.lanrofen.gateway.webapi.validation.schema.BaseIntegerSchema;
import com.fasterxml.jackson.databind.BeanProperty;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Dynamic IntegerSchema containing some useful methods for nested object inside query params.
 * For annotations: all annotations from {@see com.lanrofen.gateway.webapi.core.validation.constraints} module will be processed
 *
 */
public class DynamicIntegerSchema extends BaseIntegerSchema {

    /**
     * These empty maps are replaced by the constructor's arguments, which are the same map
     * instances the building factory holds.
     */
    protected Map<String,Long> minValuesByKey = new HashMap<>();
    protected Map<String,Long> maxValuesByKey = new HashMap<>();

    public DynamicIntegerSchema(Map<String,Long> minValuesByKey, Map<String,Long> maxValuesByKey) {
        this.minValuesByKey = minValuesByKey;
        this.maxValuesByKey = maxValuesByKey;
    }

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);

        DynamicMin dynamicMin = beanProperty.getAnnotation(DynamicMin.class);
        DynamicMax dynamicMax = beanProperty.getAnnotation(DynamicMax.class);

        if((dynamicMin != null) && minValuesByKey.containsKey(dynamicMin.key())) {
            Long minValue = DynamicValueExtractor.extractOrThrow(dynamicMin.key(), this.minValuesByKey, new IllegalStateException("Minimum value cannot be NULL for elements annotated with DynamicMin."));
            // The long bound is stored as a double: a key mapped to 18 gives a minimum of 18.0.
            setMinimum(minValue.doubleValue());

            // A blank annotation message yields a default that names the bound, such as "Must not
            // be lower than 18".
            minMessage = StringUtils.defaultIfBlank(dynamicMin.message(), "Must not be lower than " + Long.toString(minValue));
        }

        if((dynamicMax != null) && maxValuesByKey.containsKey(dynamicMax.key())) {
            Long maxValue = DynamicValueExtractor.extractOrThrow(dynamicMax.key(), this.maxValuesByKey, new IllegalStateException("Maximum value cannot be NULL for elements annotated with DynamicMax."));
            setMaximum(maxValue.doubleValue());

            maxMessage = StringUtils.defaultIfBlank(dynamicMax.message(), "Must not be greater than " + Long.toString(maxValue));
        }
    }

}
