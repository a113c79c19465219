/*
 * Number schema whose minimum and maximum come from BigDecimal maps keyed by the DynamicDecimalMin
 * and DynamicDecimalMax annotation keys. After the base enrichment, each annotation whose key is
 * present sets the bound and its message, overwriting any bound or message the base enrichment
 * set.
 */
package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import com.lanrofen.gateway.webapi.validation.schema.BaseNumberSchema;
import com.fasterxml.jackson.databind.BeanProperty;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Dynamic NumberSchema containing some useful methods for nested object inside query params.
 * For annotations: all annotations from {@see com.lanrofen.gateway.webapi.core.validation.constraints} module will be processed
 *
 */
public class DynamicNumberSchema extends BaseNumberSchema {

    /**
     * These maps are shared with the factory that created this schema; only keys present in them
     * are applied.
     */
    protected Map<String, BigDecimal> minValuesByKey;
    protected Map<String, BigDecimal> maxValuesByKey;

    public DynamicNumberSchema(Map<String, BigDecimal> decimalMinValuesByKey, Map<String, BigDecimal> decimalMaxValuesByKey) {
        this.minValuesByKey = decimalMinValuesByKey;
        this.maxValuesByKey = decimalMaxValuesByKey;
    }

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);

        DynamicDecimalMin dynamicMin = beanProperty.getAnnotation(DynamicDecimalMin.class);
        DynamicDecimalMax dynamicMax = beanProperty.getAnnotation(DynamicDecimalMax.class);

        if((dynamicMin != null) && minValuesByKey.containsKey(dynamicMin.key())) {
            BigDecimal minValue = DynamicValueExtractor.extractOrThrow(dynamicMin.key(), this.minValuesByKey, new IllegalStateException("Minimum value cannot be NULL for elements annotated with DynamicDecimalMin."));
            // The bound is stored as a double, while the message uses the BigDecimal text: a
            // mapped 2.50 gives a minimum of 2.5 and the default message "Must not be lower than
            // 2.50".
            setMinimum(minValue.doubleValue());

            minMessage = StringUtils.defaultIfBlank(dynamicMin.message(), "Must not be lower than " + minValue.toString());
        }

        if((dynamicMax != null) && maxValuesByKey.containsKey(dynamicMax.key())) {
            BigDecimal maxValue = DynamicValueExtractor.extractOrThrow(dynamicMax.key(), this.maxValuesByKey, new IllegalStateException("Maximum value cannot be NULL for elements annotated with DynamicDecimalMax."));
            // The same conversion applies to the maximum, so a decimal that a double cannot hold
            // exactly is rounded in the schema but shown in full in the message.
            setMaximum(maxValue.doubleValue());

            maxMessage = StringUtils.defaultIfBlank(dynamicMax.message(), "Must not be greater than " + maxValue.toString());
        }
    }

}
