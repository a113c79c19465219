/*
 * Array schema whose size limits and allowed item values are looked up, during enrichment, in maps
 * keyed by annotation keys, and then used to check incoming collections. enrichWithBeanProperty
 * runs the parent enrichment first. It then reads the enum-style annotation and after that the
 * size annotation, filling the inherited limits and the labelled or plain enum sets. validate
 * first checks that every item, by its toString form, is among the possible values, then hands
 * over to the parent validation. The four maps are held by reference as passed in, so later
 * changes to them show through.
 */
package com.lanrofen.gateway.webapi.rest.specification.dynamic;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.rest.specification.BaseArraySchema;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicEnum;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicLabelledEnum;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicSize;
import com.fasterxml.jackson.databind.BeanProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DynamicArraySchema extends BaseArraySchema {
   
   protected Map<String, Integer>            sizeMinValuesByKey;
   protected Map<String, Integer>            sizeMaxValuesByKey;
   protected Map<String, Set<String>>        enumValuesByKey;
   protected Map<String, Set<LabelledValue>> labelledEnumValuesByKey;  
      
   /**
    * Starts empty rather than null so extractPossibleEnumValues can test isEmpty before any
    * labelled annotation has been applied.
    */
   protected Set<LabelledValue> labelledPossibleValues = new HashSet<>();
   /**
    * Shared by both enum annotations; it stays null when neither applies, and validate then falls
    * back to a fixed message.
    */
   protected String enumMessage;
   
   public DynamicArraySchema(Map<String, Integer> sizeMinValuesByKey, 
                             Map<String, Integer> sizeMaxValuesByKey, 
                             Map<String, Set<String>> enumValuesByKey,
                             Map<String, Set<LabelledValue>> labelledEnumValuesByKey) {
      this.sizeMinValuesByKey = sizeMinValuesByKey;
      this.sizeMaxValuesByKey = sizeMaxValuesByKey;
      this.enumValuesByKey    = enumValuesByKey;
      this.labelledEnumValuesByKey = labelledEnumValuesByKey;
   }
   
   /**
    * @return enum validation error message
    */
   public String getEnumMessage() {
      return enumMessage;
   }

   /**
    * @return labelled collection of possible values for processing
    */
   public Set<LabelledValue> getLabelledPossibleValues() {
      return labelledPossibleValues;
   }
   
   @Override
   public void enrichWithBeanProperty(final BeanProperty beanProperty) {
      super.enrichWithBeanProperty(beanProperty);
      addDynamicLabelledEnumProperties(beanProperty);
      addDynamicSizeProperties(beanProperty);
   }

   @Override
   public void validate(final String name, final Optional<Collection<?>> value, final ValidationErrors errors) {
      // Example: with possible values {"RED","BLUE"}, the value [RED, GREEN] fails because "GREEN"
      // is not found, so one attribute error is added; an empty collection or an absent value adds
      // none.
      if (notAllItemsArePossibleValues(value)) {
         errors.addAttributeError(name, StringUtils.defaultIfBlank(enumMessage, "Must be one of the possible values."));
      }
      // Runs even after an enum error, so one call can report both an enum problem and a size
      // problem for the same name.
      super.validate(name, value, errors);
   }

   private void addDynamicSizeProperties(final BeanProperty beanProperty) {
      DynamicSize dynamicSize = beanProperty.getAnnotation(DynamicSize.class);
      if (dynamicSize != null) {
         // The message is taken from the annotation even when its key has no entry in either size
         // map.
         this.sizeMessage = dynamicSize.message();
         // Each bound is checked by key separately, so a key present only in the max map sets only
         // maxItems; Integer.MAX_VALUE and Integer.MIN_VALUE are the fallbacks given to the
         // extractor.
         if (sizeMaxValuesByKey.containsKey(dynamicSize.key())) {
            setMaxItems(DynamicValueExtractor.extractOrDefault(dynamicSize.key(), sizeMaxValuesByKey, Integer.MAX_VALUE));
         }
         if (sizeMinValuesByKey.containsKey(dynamicSize.key())) {
            setMinItems(DynamicValueExtractor.extractOrDefault(dynamicSize.key(), sizeMinValuesByKey, Integer.MIN_VALUE));
         }
      }
   }

   private void addDynamicLabelledEnumProperties(final BeanProperty beanProperty) {
      DynamicLabelledEnum dynamicLabelledEnum = beanProperty.getAnnotation(DynamicLabelledEnum.class);
      DynamicEnum         dynamicEnum         = beanProperty.getAnnotation(DynamicEnum.class);
      
      // The two annotations cannot both be on one property; finding both aborts enrichment with an
      // IllegalStateException.
      if (dynamicLabelledEnum != null && dynamicEnum != null) {
         throw new IllegalStateException("Element cannot be annotated with both DynamicEnum and DynamicLablledEnum.");
      }
      if (dynamicLabelledEnum != null) {
         // An annotation whose key is missing from the map is ignored, leaving the possible values
         // and the message untouched.
         if (labelledEnumValuesByKey.containsKey(dynamicLabelledEnum.key())) {
            addDynamicLabelledEnumProperties(dynamicLabelledEnum);
         }
         
      } else if (dynamicEnum != null) {
         if (enumValuesByKey.containsKey(dynamicEnum.key())) {
            addDynamicEnumProperties(dynamicEnum);
         }
      }
   }
   
   private void addDynamicLabelledEnumProperties(final DynamicLabelledEnum dynamicLabelledEnum) {
      labelledPossibleValues = DynamicValueExtractor.extractOrThrow(dynamicLabelledEnum.key(), labelledEnumValuesByKey, new IllegalStateException("Labelled possible enum(s) cannot be set to null for elements annotated with DynamicLabelledEnum."));
      enumMessage = dynamicLabelledEnum.message();
   }

   private void addDynamicEnumProperties(final DynamicEnum dynamicEnum) {
      this.setEnums(DynamicValueExtractor.extractOrThrow(dynamicEnum.key(), enumValuesByKey, new IllegalStateException("Enum values cannot be NULL for elements annoated with DynamicEnum.")));
      enumMessage = dynamicEnum.message();
   }

   private boolean notAllItemsArePossibleValues(Optional<Collection<?>> value) {
       if (value.isPresent()) {
         Set<String> possibleValues = extractPossibleEnumValues();
         // When no possible values are configured this is null, and membership is not checked at
         // all.
         return possibleValues != null && !matchesPossibleValues(value.get(), possibleValues);
      }
      return false;
   }
   
   private boolean matchesPossibleValues(Collection<?> value, Set<String> possibleValues) {
      return value.stream().allMatch(v -> possibleValues.contains(v.toString()));
   }
   
   private Set<String> extractPossibleEnumValues() {
      Set<String> values = null;
      // Labelled values win over plain enums, and the inherited enums are consulted only when no
      // labelled values are set; labelled entries are compared through their toString form.
      if (!labelledPossibleValues.isEmpty()) {
         values = labelledPossibleValues.stream().map(LabelledValue::toString).collect(Collectors.toSet());
         
      } else if (!getEnums().isEmpty()) {
         values = getEnums();
      }
      return values;
   }
}
