/*
 * Number schema that sets its decimal minimum and maximum from maps, looked up by the key of a
 * DynamicDecimalMin or DynamicDecimalMax annotation, after the parent enrichment has run. Each
 * bound found is stored as a double. It is paired with the annotation's message or, if that is
 * blank, with a default built from the BigDecimal's text.
 */
package com.lanrofen.gateway.webapi.rest.specification.dynamic;

import com.lanrofen.gateway.webapi.rest.specification.BaseNumberSchema;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicDecimalMax;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicDecimalMin;
import com.fasterxml.jackson.databind.BeanProperty;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DynamicNumberSchema extends BaseNumberSchema {
   
   protected Map<String, BigDecimal> minValuesByKey;
   protected Map<String, BigDecimal> maxValuesByKey;
   
   public DynamicNumberSchema(Map<String, BigDecimal> decimalMinValuesByKey,
                              Map<String, BigDecimal> decimalMaxValuesByKey) {
      this.minValuesByKey = decimalMinValuesByKey;
      this.maxValuesByKey = decimalMaxValuesByKey;
   }
   
   @Override
   public void enrichWithBeanProperty(final BeanProperty beanProperty) {
      super.enrichWithBeanProperty(beanProperty);
      final DynamicDecimalMin dynamicMin = beanProperty.getAnnotation(DynamicDecimalMin.class);
      final DynamicDecimalMax dynamicMax = beanProperty.getAnnotation(DynamicDecimalMax.class);
      
      // The key must already be in the map; otherwise the parent's minimum and message stay in
      // place.
      if (dynamicMin != null && minValuesByKey.containsKey(dynamicMin.key())) {
         final BigDecimal minValue = DynamicValueExtractor.extractOrThrow(dynamicMin.key(), minValuesByKey, new IllegalStateException("Minimum value cannot be NULL for elements annotated with DynamicDecimalMin."));
         setMinimum(minValue.doubleValue());
         // Example: a mapped value of new BigDecimal("0.50") gives minimum 0.5 but the default
         // message "Must not be lower than 0.50", since BigDecimal.toString keeps the scale.
         this.minMessage = StringUtils.defaultIfBlank(dynamicMin.message(), "Must not be lower than " + minValue.toString());
      }
      if (dynamicMax != null && maxValuesByKey.containsKey(dynamicMax.key())) {
         final BigDecimal maxValue = DynamicValueExtractor.extractOrThrow(dynamicMax.key(), maxValuesByKey, new IllegalStateException("Maximum value cannot be NULL for elements annotated with DynamicDecimalMax."));
         setMaximum(maxValue.doubleValue());
         // The maximum follows the same pattern, so the limit loses the scale while the message
         // keeps it.
         this.maxMessage = StringUtils.defaultIfBlank(dynamicMax.message(), "Must not be greater than " + maxValue.toString());
      }
   }
   
}
