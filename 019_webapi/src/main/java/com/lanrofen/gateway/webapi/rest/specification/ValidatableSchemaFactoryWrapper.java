/*
 * Builds Jackson JSON schemas whose nodes come from a BaseJsonSchemaFactory and carry limits read
 * from bean validation annotations. The constructor installs that schema factory as the schema
 * provider. It also installs a format visitor factory backed by the nested wrapper factory, so
 * wrappers made for nested properties are again of this class and use the same schema factory. As
 * the library visits each property, addValidationConstraints sets the required flag. Then, for
 * array, number and string schemas only, it copies size, range, length and pattern limits onto the
 * schema.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.customProperties.ValidationSchemaFactoryWrapper;
import com.fasterxml.jackson.module.jsonSchema.factories.FormatVisitorFactory;
import com.fasterxml.jackson.module.jsonSchema.factories.SchemaFactoryWrapper;
import com.fasterxml.jackson.module.jsonSchema.factories.VisitorContext;
import com.fasterxml.jackson.module.jsonSchema.factories.WrapperFactory;
import com.fasterxml.jackson.module.jsonSchema.types.ArraySchema;
import com.fasterxml.jackson.module.jsonSchema.types.NumberSchema;
import com.fasterxml.jackson.module.jsonSchema.types.StringSchema;
import com.fasterxml.jackson.module.jsonSchema.validation.AnnotationConstraintResolver;
import com.fasterxml.jackson.module.jsonSchema.validation.ValidationConstraintResolver;

/**
 * {@link SchemaFactoryWrapper} subclass that provides enrichment of JSON schemas with validation constraint
 * information from the <code>javax.validation.constraints</code> annotations.
 * <p>
 * {@link ValidatableSchemaFactoryWrapper}, in addition to providing enrichment to a {@link JsonSchema} object from
 * relevant annotations, interacts with a {@link BaseJsonSchemaFactory} object to generate sub-classes of {@link JsonSchema}
 * that leverage the various customizations provided thereby.
 * </p>
 */
public class ValidatableSchemaFactoryWrapper extends ValidationSchemaFactoryWrapper {

   /**
    * Hands out a new wrapper for each nested visit, each one wired to the same schema factory and
    * to the one context instance this factory creates in its constructor.
    */
   private static class ValidatableSchemaFactoryWrapperFactory extends WrapperFactory {
      
      private BaseJsonSchemaFactory jsonSchemaFactory;
      private IgnoreSeenSchemaVisitorContext visitorContext;
      
      public ValidatableSchemaFactoryWrapperFactory(final BaseJsonSchemaFactory jsonSchemaFactory) {
         this.jsonSchemaFactory = jsonSchemaFactory;
         visitorContext = new IgnoreSeenSchemaVisitorContext();
      }
      
      @Override
      public SchemaFactoryWrapper getWrapper(final SerializerProvider p) {
         ValidatableSchemaFactoryWrapper wrapper = new ValidatableSchemaFactoryWrapper(jsonSchemaFactory);
         wrapper.setProvider(p);
         // Every wrapper from this factory receives the same context object, so any state that
         // context keeps is shared across those wrappers.
         wrapper.setVisitorContext(visitorContext);
         return wrapper;
      }

      @Override
      public SchemaFactoryWrapper getWrapper(final SerializerProvider p, final VisitorContext rvc) {
         ValidatableSchemaFactoryWrapper wrapper = new ValidatableSchemaFactoryWrapper(jsonSchemaFactory);
         wrapper.setProvider(p);
         wrapper.setVisitorContext(visitorContext);
         return wrapper;
      }

   }

   public ValidatableSchemaFactoryWrapper() {
      // Delegates with null, which the main constructor replaces with a plain
      // BaseJsonSchemaFactory.
      this(null);
   }

   public ValidatableSchemaFactoryWrapper(final BaseJsonSchemaFactory jsonSchemaFactory) {
      // The resolver passed to the parent is not the one addValidationConstraints uses; that
      // method makes its own AnnotationConstraintResolver on each call.
      super(null);
      final BaseJsonSchemaFactory effectiveJsonSchemaFactory;
      if (jsonSchemaFactory == null) {
         effectiveJsonSchemaFactory = new BaseJsonSchemaFactory();
      } else {
         effectiveJsonSchemaFactory = jsonSchemaFactory;
      }
      // Assigning the inherited schemaProvider makes every schema this wrapper creates come from
      // the given factory; a DynamicJsonSchemaFactory, for example, yields the Dynamic schema
      // classes.
      schemaProvider = effectiveJsonSchemaFactory;
      // The visitor factory decides which wrapper handles nested types, and passing the same
      // effective factory keeps nested schemas on the same provider.
      visitorFactory = new FormatVisitorFactory(new ValidatableSchemaFactoryWrapperFactory(effectiveJsonSchemaFactory));
   }

   @Override
   protected JsonSchema addValidationConstraints(final JsonSchema schema, final BeanProperty prop) {
      final ValidationConstraintResolver constraintResolver = new AnnotationConstraintResolver();

      final Boolean required = constraintResolver.getRequired(prop);
      // A null result means no annotation decided requiredness, so the schema keeps whatever flag
      // it already had.
      if (required != null) {
         schema.setRequired(required.booleanValue());
      }

      // Only one branch runs, and object, boolean and other schema types receive just the required
      // flag.
      if (schema.isArraySchema()) {
         addValidationConstraintsForArraySchema(schema, prop, constraintResolver);
      } else if (schema.isNumberSchema()) {
         addValidationConstraintsForNumberSchema(schema, prop, constraintResolver);
      } else if (schema.isStringSchema()) {
         addValidationConstraintsForStringSchema(schema, prop, constraintResolver);
      }

      return schema;
   }

   private void addValidationConstraintsForArraySchema(final JsonSchema     schema,
                                                       final BeanProperty   prop,
                                                       final ValidationConstraintResolver constraintResolver) {
      final ArraySchema arraySchema = schema.asArraySchema();

      // Each limit is copied only when the resolver returns a value, so a null leaves the existing
      // maxItems or minItems unchanged, while a resolved 5 becomes maxItems 5.
      final Integer arrayMaxItems = constraintResolver.getArrayMaxItems(prop);
      if (arrayMaxItems != null) {
         arraySchema.setMaxItems(arrayMaxItems);
      }
      final Integer arrayMinItems = constraintResolver.getArrayMinItems(prop);
      if (arrayMinItems != null) {
         arraySchema.setMinItems(arrayMinItems);
      }
   }

   private void addValidationConstraintsForNumberSchema(final JsonSchema     schema,
                                                        final BeanProperty   prop,
                                                        final ValidationConstraintResolver constraintResolver) {
      final NumberSchema numberSchema = schema.asNumberSchema();

      // The resolver yields Doubles, so bounds are stored as floating-point values on the number
      // schema.
      final Double numberMaximum = constraintResolver.getNumberMaximum(prop);
      if (numberMaximum != null) {
         numberSchema.setMaximum(numberMaximum);
      }
      final Double numberMinimum = constraintResolver.getNumberMinimum(prop);
      if (numberMinimum != null) {
         numberSchema.setMinimum(numberMinimum);
      }
   }

   private void addValidationConstraintsForStringSchema(final JsonSchema     schema,
                                                        final BeanProperty   prop,
                                                        final ValidationConstraintResolver constraintResolver) {
      final StringSchema stringSchema = schema.asStringSchema();

      // Length and pattern follow the same rule: each setter runs only for a non-null resolved
      // value, so an annotation giving only a maximum leaves minLength as it was.
      final Integer stringMaxLength = constraintResolver.getStringMaxLength(prop);
      if (stringMaxLength != null) {
         stringSchema.setMaxLength(stringMaxLength);
      }
      final Integer stringMinLength = constraintResolver.getStringMinLength(prop);
      if (stringMinLength != null) {
         stringSchema.setMinLength(stringMinLength);
      }
      final String stringPattern = constraintResolver.getStringPattern(prop);
      if (stringPattern != null) {
         stringSchema.setPattern(stringPattern);
      }
   }

}
