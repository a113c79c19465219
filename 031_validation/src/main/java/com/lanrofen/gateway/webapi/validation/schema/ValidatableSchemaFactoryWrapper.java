/*
 * Builds a JSON schema from a type's serializer visit and copies bean validation annotations onto
 * each property schema. The constructor swaps in a BaseJsonSchemaFactory as the schema source. It
 * also installs a visitor factory whose wrapper factory creates more
 * ValidatableSchemaFactoryWrapper instances, so nested properties are visited the same way with
 * the same schema factory. All those wrappers share one IgnoreSeenSchemaVisitorContext, so a
 * repeated type is expanded again rather than referenced. For each property,
 * addValidationConstraints sets the required flag and then adds bounds that depend on the schema
 * kind.
 */
package com.lanrofen.gateway.webapi.validation.schema;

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
 * Wrapping properly for {@see com.fasterxml.jackson.module.jsonSchema.customProperties.ValidationSchemaFactoryWrapper}.
 * This wrapper only should produce a JsonSchema able to validate some restrictions.
 *
 */
public class ValidatableSchemaFactoryWrapper extends ValidationSchemaFactoryWrapper {

	/**
	 * Creates the child wrappers used while visiting nested types; each outer wrapper builds its
	 * own instance around its schema factory.
	 */
	private static class ValidatableSchemaFactoryWrapperFactory extends WrapperFactory {

		private BaseJsonSchemaFactory jsonSchemaFactory;
		/**
		 * Created once here and handed to every wrapper this factory makes, so they all share it.
		 */
		private IgnoreSeenSchemaVisitorContext visitorContext;

		public ValidatableSchemaFactoryWrapperFactory(BaseJsonSchemaFactory jsonSchemaFactory) {
			this.jsonSchemaFactory = jsonSchemaFactory;
			this.visitorContext = new IgnoreSeenSchemaVisitorContext();
		}

		@Override
		public SchemaFactoryWrapper getWrapper(SerializerProvider provider) {
			ValidatableSchemaFactoryWrapper wrapper = new ValidatableSchemaFactoryWrapper(jsonSchemaFactory);
			wrapper.setProvider(provider);
			wrapper.setVisitorContext(visitorContext);
			return wrapper;
		}

		/**
		 * The context argument is not used; the wrapper gets the shared visitorContext, just as in
		 * the one-argument form.
		 */
		@Override
		public SchemaFactoryWrapper getWrapper(SerializerProvider provider, VisitorContext context) {
			ValidatableSchemaFactoryWrapper wrapper = new ValidatableSchemaFactoryWrapper(jsonSchemaFactory);
			wrapper.setProvider(provider);
			wrapper.setVisitorContext(visitorContext);
			return wrapper;
		}
	}

	public ValidatableSchemaFactoryWrapper() {
		this(null);
	}

	/**
	 * A null factory is replaced by a plain BaseJsonSchemaFactory, which is how the no-argument
	 * constructor gets one.
	 */
	public ValidatableSchemaFactoryWrapper(BaseJsonSchemaFactory jsonSchemaFactory) {
		// No resolver goes to the superclass; addValidationConstraints below creates its own
		// AnnotationConstraintResolver on each call.
		super(null);

		if(jsonSchemaFactory == null) {
			jsonSchemaFactory = new BaseJsonSchemaFactory();
		}

		// Every schema object that this wrapper and its children build comes from this factory, so
		// a subclass such as DynamicJsonSchemaFactory decides the concrete schema types.
		super.schemaProvider = jsonSchemaFactory;
		super.visitorFactory = new FormatVisitorFactory(new ValidatableSchemaFactoryWrapperFactory(jsonSchemaFactory));
	}

	@Override
	protected JsonSchema addValidationConstraints(JsonSchema schema, BeanProperty prop) {
		ValidationConstraintResolver constraintResolver = new AnnotationConstraintResolver();

		// A null result means no annotation decided the matter, and the schema's existing required
		// flag is left alone.
		Boolean required = constraintResolver.getRequired(prop);
		if (required != null) {
			schema.setRequired(required);
		}

		// Only array, number and string schemas get bounds; any other kind gets just the required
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

	private void addValidationConstraintsForArraySchema(JsonSchema schema, BeanProperty prop, ValidationConstraintResolver constraintResolver) {
		ArraySchema arraySchema = schema.asArraySchema();

		// Each bound is copied only when the resolver finds one, so an annotation that gives only
		// a maximum leaves minItems as it was.
		Integer arrayMaxItems = constraintResolver.getArrayMaxItems(prop);
		if (arrayMaxItems != null) {
			arraySchema.setMaxItems(arrayMaxItems);
		}

		Integer arrayMinItems = constraintResolver.getArrayMinItems(prop);
		if (arrayMinItems != null) {
			arraySchema.setMinItems(arrayMinItems);
		}
	}

	private void addValidationConstraintsForNumberSchema(JsonSchema schema, BeanProperty prop, ValidationConstraintResolver constraintResolver) {
		NumberSchema numberSchema = schema.asNumberSchema();

		// Max
		Double numberMaximum = constraintResolver.getNumberMaximum(prop);
		// The resolver gives bounds as Double: a maximum of 10 arrives as 10.0 and is stored as it
		// is.
		if (numberMaximum != null) {
			numberSchema.setMaximum(numberMaximum);
		}

		// Min
		Double numberMinimum = constraintResolver.getNumberMinimum(prop);
		if (numberMinimum != null) {
			numberSchema.setMinimum(numberMinimum);
		}
	}

	private void addValidationConstraintsForStringSchema(JsonSchema schema, BeanProperty prop, ValidationConstraintResolver constraintResolver) {
		StringSchema stringSchema = schema.asStringSchema();

		// Max length
		Integer stringMaxLength = constraintResolver.getStringMaxLength(prop);
		if (stringMaxLength != null) {
			stringSchema.setMaxLength(stringMaxLength);
		}

		// Min length
		Integer stringMinLength = constraintResolver.getStringMinLength(prop);
		if (stringMinLength != null) {
			stringSchema.setMinLength(stringMinLength);
		}

		// Pattern
		String stringPattern = constraintResolver.getStringPattern(prop);
		// The pattern string is copied verbatim into the schema.
		if (stringPattern != null) {
			stringSchema.setPattern(stringPattern);
		}
	}

}
