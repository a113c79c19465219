/*
 * Schema factory that produces the Dynamic schema types, each handed the key-to-value maps
 * gathered by its Builder. The constructor is private, so instances come only from Builder.build,
 * which passes its own map objects straight through. Every schema created then shares those same
 * maps. When given to ValidatableSchemaFactoryWrapper, it becomes the schema provider. The array,
 * integer, object, number and string nodes of a generated schema are then these dynamic classes,
 * which read their limits from the maps when enriched with a bean property.
 */
package com.lanrofen.gateway.webapi.rest.specification.dynamic;

import com.lanrofen.gateway.webapi.core.representation.LabelledValue;
import com.lanrofen.gateway.webapi.rest.specification.BaseJsonSchemaFactory;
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

public class DynamicJsonSchemaFactory extends BaseJsonSchemaFactory {

   /**
    * Per-key limits for integer properties, keyed by the keys that the integer schema's
    * annotations name.
    */
   private Map<String, Long>                 integerMinValuesByKey;
   private Map<String, Long>                 integerMaxValuesByKey;
   /**
    * Shared by array and string schemas, so one enum key can constrain both kinds of property.
    */
   private Map<String, Set<String>>          enumValuesByKey;
   private Map<String, Set<LabelledValue>>   labelledEnumValuesByKey;   
   private Map<String, BigDecimal>           decimalMinValuesByKey;
   private Map<String, BigDecimal>           decimalMaxValuesByKey;
   private Map<String, LocalDate>            dateMinValuesByKey;
   private Map<String, LocalDate>            dateMaxValuesByKey;
   private Map<String, Instant>              dateTimeMinValuesByKey;
   private Map<String, Instant>              dateTimeMaxValuesByKey;
   /**
    * Size limits also feed both array and string schemas; for arrays they become minItems and
    * maxItems.
    */
   private Map<String, Integer>              sizeMinValuesByKey;
   private Map<String, Integer>              sizeMaxValuesByKey;
   private Map<String, List<PatternItem>>    patternValuesByKey;

   /**
    * Keeps every map as given, with no copying; only Builder.build calls this.
    */
   private DynamicJsonSchemaFactory(final Map<String, Long>                 integerMinValuesByKey, 
                                    final Map<String, Long>                 integerMaxValuesByKey,
                                    final Map<String, Set<String>>          enumValuesByKey,
                                    final Map<String, Set<LabelledValue>>   labelledEnumValuesByKey,
                                    final Map<String, BigDecimal>           decimalMinValuesByKey, 
                                    final Map<String, BigDecimal>           decimalMaxValuesByKey,
                                    final Map<String, LocalDate>            dateMinValuesByKey,
                                    final Map<String, LocalDate>            dateMaxValuesByKey,
                                    final Map<String, Instant>              dateTimeMinValuesByKey,
                                    final Map<String, Instant>              dateTimeMaxValuesByKey,
                                    final Map<String, Integer>              sizeMinValuesByKey,
                                    final Map<String, Integer>              sizeMaxValuesByKey,
                                    final Map<String, List<PatternItem>>    patternValuesByKey) {
      this.integerMinValuesByKey       = integerMinValuesByKey;
      this.integerMaxValuesByKey       = integerMaxValuesByKey;
      this.enumValuesByKey             = enumValuesByKey;
      this.labelledEnumValuesByKey     = labelledEnumValuesByKey;
      this.decimalMinValuesByKey       = decimalMinValuesByKey;
      this.decimalMaxValuesByKey       = decimalMaxValuesByKey;
      this.dateMinValuesByKey          = dateMinValuesByKey;
      this.dateMaxValuesByKey          = dateMaxValuesByKey;
      this.dateTimeMinValuesByKey      = dateTimeMinValuesByKey;
      this.dateTimeMaxValuesByKey      = dateTimeMaxValuesByKey;
      this.sizeMinValuesByKey          = sizeMinValuesByKey;
      this.sizeMaxValuesByKey          = sizeMaxValuesByKey;
      this.patternValuesByKey          = patternValuesByKey;
   }

   @Override
   public ArraySchema arraySchema() {
      // A new schema is made on each call, but all of them receive the same map instances rather
      // than copies.
      return new DynamicArraySchema(sizeMinValuesByKey, sizeMaxValuesByKey, enumValuesByKey, labelledEnumValuesByKey);
   }

   @Override
   public IntegerSchema integerSchema() {
      // Integer schemas see only the integer min and max maps, not the decimal ones.
      return new DynamicIntegerSchema(integerMinValuesByKey, integerMaxValuesByKey);
   }
   
   @Override
   public ObjectSchema objectSchema() {
      // Only the date and date-time maps go to object schemas; the integer, decimal and pattern
      // maps are not used there.
      return new DynamicObjectSchema(dateMinValuesByKey, 
                                     dateMaxValuesByKey, 
                                     dateTimeMinValuesByKey, 
                                     dateTimeMaxValuesByKey);
   }

   @Override
   public NumberSchema numberSchema() {
      return new DynamicNumberSchema(decimalMinValuesByKey, decimalMaxValuesByKey);
   }
   
   @Override
   public StringSchema stringSchema() {
      // String schemas receive the enum, size, pattern and labelled-enum maps together.
      return new DynamicStringSchema(enumValuesByKey, sizeMinValuesByKey, sizeMaxValuesByKey, patternValuesByKey, labelledEnumValuesByKey);
   }

   /**
    * Collects keyed values through chained with-calls; calling one again with the same key
    * replaces the earlier value, as Map.put does.
    */
   public static class Builder {
      
      /**
       * These map objects are the ones the built factory keeps. With-calls made after build still
       * change what that factory's schemas look up, and two builds from one builder share state.
       */
      private Map<String, Long>               integerMinValues = new HashMap<>();
      private Map<String, Long>               integerMaxValues = new HashMap<>();
      private Map<String, Set<String>>        enumValues       = new HashMap<>();
      private Map<String, Set<LabelledValue>> labelledEnumValuesByKey   = new HashMap<>();      
      private Map<String, BigDecimal>         decimalMinValuesByKey = new HashMap<>();
      private Map<String, BigDecimal>         decimalMaxValuesByKey = new HashMap<>();
      private Map<String, LocalDate>          dateMinValuesByKey = new HashMap<>();
      private Map<String, LocalDate>          dateMaxValuesByKey = new HashMap<>();
      private Map<String, Instant>            dateTimeMinValuesByKey = new HashMap<>();
      private Map<String, Instant>            dateTimeMaxValuesByKey = new HashMap<>();
      private Map<String, Integer>            sizeMinValuesByKey = new HashMap<>();
      private Map<String, Integer>            sizeMaxValuesByKey = new HashMap<>();
      private Map<String, List<PatternItem>>  patternValuesByKey = new HashMap<>();

      /**
       * Example: withIntegerMax("qty", 100) followed by build gives integer schemas that set
       * maximum 100.0 for a property whose DynamicMax key is "qty".
       */
      public Builder withIntegerMax(final String key, final long value) {
         integerMaxValues.put(key, value);
         return this;
      }

      public Builder withIntegerMin(final String key, final long value) {
         integerMinValues.put(key, value);
         return this;
      }
      
      public Builder withEnum(final String key, final Set<String> value) {
         enumValues.put(key, value);
         return this;
      }
      
      public Builder withLabelledEnum(final String key, final Set<LabelledValue> labelledEnumValues) {
         labelledEnumValuesByKey.put(key, labelledEnumValues);
         return this;
      }

      public Builder withDecimalMin(final String key, final BigDecimal value) {
         decimalMinValuesByKey.put(key, value);
         return this;
      }

      public Builder withDecimalMax(final String key, final BigDecimal value) {
         decimalMaxValuesByKey.put(key, value);
         return this;
      }

      public Builder withDateMin(final String key, final LocalDate value) {
         dateMinValuesByKey.put(key, value);
         return this;
      }

      public Builder withDateMax(final String key, final LocalDate value) {
         dateMaxValuesByKey.put(key, value);
         return this;
      }

      public Builder withDateTimeMin(final String key, final Instant value) {
         dateTimeMinValuesByKey.put(key, value);
         return this;
      }

      public Builder withDateTimeMax(final String key, final Instant value) {
         dateTimeMaxValuesByKey.put(key, value);
         return this;
      }

      /**
       * Both bounds are always stored, so a null minimum or maximum still puts the key into that
       * map, and array schemas then consult the extractor for it.
       */
      public Builder withSize(final String key, final Integer minimum, final Integer maximum) {
         sizeMinValuesByKey.put(key, minimum);
         sizeMaxValuesByKey.put(key, maximum);
         return this;
      }

      public Builder withPattern(final String key, final PatternItem patternItem) {
         // Wraps the single item in a fixed-size list, replacing any patterns already stored for
         // the key.
         patternValuesByKey.put(key, Arrays.asList(patternItem));
         return this;
      }
      
      public Builder withPatterns(final String key, final List<PatternItem> patternItems) {
         // The list is stored as given, so later changes the caller makes to it are visible to
         // schemas.
         patternValuesByKey.put(key, patternItems);
         return this;
      }

      /**
       * Passes the builder's maps themselves; no defensive copy is made.
       */
      public DynamicJsonSchemaFactory build() {
         return new DynamicJsonSchemaFactory(integerMinValues,
                                       integerMaxValues,
                                       enumValues,
                                       labelledEnumValuesByKey,
                                       decimalMinValuesByKey, 
                                       decimalMaxValuesByKey,
                                       dateMinValuesByKey,
                                       dateMaxValuesByKey,
                                       dateTimeMinValuesByKey,
                                       dateTimeMaxValuesByKey,
                                       sizeMinValuesByKey,
                                       sizeMaxValuesByKey,
                                       patternValuesByKey);
      }
   }

}
