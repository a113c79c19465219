/*
 * Integer schema that takes its minimum and maximum from maps, looked up by the key of a
 * DynamicMin or DynamicMax annotation on the property. After the parent enrichment, each bound
 * whose key is present becomes a double limit. It is paired with the annotation's own message
 * unless that message is blank.
 */
package com.lanrofen.gateway.webapi.rest.specification.dynamic;

import com.lanrofen.gateway.webapi.rest.specification.BaseIntegerSchema;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicMax;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicMin;
import com.fasterxml.jackson.databind.BeanProperty;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DynamicIntegerSchema extends BaseIntegerSchema {
   
   /**
    * These initial empty maps are replaced by the constructor arguments.
    */
   protected Map<String, Long> minValuesByKey = new HashMap<>();
   protected Map<String, Long> maxValuesByKey = new HashMap<>();
   
   public DynamicIntegerSchema(Map<String, Long> minValuesByKey, Map<String, Long> maxValuesByKey) {
     this.minValuesByKey = minValuesByKey;
     this.maxValuesByKey = maxValuesByKey;
   }
   
   @Override
   public void enrichWithBeanProperty(final BeanProperty beanProperty) {
      super.enrichWithBeanProperty(beanProperty);
      final DynamicMin dynamicMin = beanProperty.getAnnotation(DynamicMin.class);
      final DynamicMax dynamicMax = beanProperty.getAnnotation(DynamicMax.class);
      
      // A missing annotation or an unknown key leaves the parent's minimum and message as they
      // are.
      if (dynamicMin != null && minValuesByKey.containsKey(dynamicMin.key())) {
         Long minValue = DynamicValueExtractor.extractOrThrow(dynamicMin.key(), minValuesByKey, new IllegalStateException("Minimum value cannot be NULL for elements annotated with DynamicMin."));
         setMinimum(minValue.doubleValue());
         // Example: a key mapped to 18, with a blank annotation message, gives minimum 18.0 and
         // the message "Must not be lower than 18".
         minMessage = StringUtils.defaultIfBlank(dynamicMin.message(), "Must not be lower than " + Long.toString(minValue)); 
      }
      
      if (dynamicMax != null && maxValuesByKey.containsKey(dynamicMax.key())) {
         Long maxValue = DynamicValueExtractor.extractOrThrow(dynamicMax.key(), maxValuesByKey, new IllegalStateException("Maximum value cannot be NULL for elements annotated with DynamicMax."));
         this.setMaximum(maxValue.doubleValue());
         maxMessage = StringUtils.defaultIfBlank(dynamicMax.message(), "Must not be greater than " + Long.toString(maxValue)); 
      }
   }
   
}
