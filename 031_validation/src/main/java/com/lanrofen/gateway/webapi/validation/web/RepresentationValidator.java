/*
 * Walks a graph of Validatable objects by reflection. Each annotated field's value is checked
 * against the matching property in a JSON schema, and then each object runs its own checks. Fields
 * come from the whole class hierarchy. Nested Validatable fields and collections of Validatables
 * are descended into, with dotted paths such as "items[].name" that are split again to walk the
 * schema tree. Errors from both kinds of check go into the one ValidationErrors given at
 * construction, so a validator gathers them across a whole run.
 */
package com.lanrofen.gateway.webapi.validation.web;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.validation.Validatable;
import com.lanrofen.gateway.webapi.validation.schema.CustomizableSchema;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.types.ObjectSchema;
import com.fasterxml.jackson.module.jsonSchema.types.ReferenceSchema;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RepresentationValidator is responsible for validating different fields of an {@link Validatable} object.
 */
public class RepresentationValidator {

    /**
     * Joins parent and child names when building paths, and splits them again when looking up the
     * schema.
     */
    private static final String NESTED_PROPERTY_DELIMITER = ".";
    /**
     * Suffix added to a collection field's path, so that its items are validated under "name[].".
     */
    private static final String COLLECTION_INDICATOR = "[]";
    private static final Logger LOGGER = LoggerFactory.getLogger(RepresentationValidator.class);
    private JsonSchema schema;
    private ValidationErrors errors;

    /**
     * Constructs a new representation validator using a JSON schema and validation errors.
     * @param schema the JSON schema
     * @param errors the validation errors
     */
    public RepresentationValidator(JsonSchema schema, ValidationErrors errors) {
        super();
        this.schema = schema;
        this.errors = errors;
    }

    /**
     * Validates a an object implementing the {@link Validatable} interface.
     * @param validatable the object implementing the {@link Validatable} interface
     */
    public void validate(Validatable validatable) {
        // An empty prefix makes top-level field names match the properties of the root object
        // schema directly.
        validate("", validatable);
    }

    private void validate(String parentPropertyPrefix, Validatable validatable) {
        List<Field> fields = getFields(validatable.getClass());

        for (Field field : fields) {
            // Only fields that carry at least one annotation, of any kind, are checked or
            // descended into.
            if (isAnnotated(field)) {
                String fieldName = parentPropertyPrefix + field.getName();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Validating annotated field {}", fieldName);
                }
                try {
                    // Needed so that private fields can be read.
                    field.setAccessible(true);
                    Object fieldValue = field.get(validatable);
                    // A null value is passed as an empty Optional, so the property schema still
                    // sees the absent value.
                    validateProperty(fieldName, Optional.ofNullable(fieldValue));
                    // The declared field type decides recursion, so a field declared as Object
                    // that holds a Validatable is not descended into.
                    if (validatableFieldHasValue(field, fieldValue)) {
                        validate(fieldName + NESTED_PROPERTY_DELIMITER, (Validatable) fieldValue);
                    }
                    if (validatableFieldIsListOfValidateables(field, fieldValue)) {
                        // fieldName is reassigned here, so a null-entry error below is reported
                        // as, for example, "items[]".
                        fieldName = fieldName + COLLECTION_INDICATOR;
                        Collection<?> fieldCollection = (Collection<?>) fieldValue;
                        Iterator<?> fieldIterator = fieldCollection.iterator(); 
                        while (fieldIterator.hasNext()) { 
                            Object item = fieldIterator.next();
                            if (item != null) {
                            	validate(fieldName + NESTED_PROPERTY_DELIMITER, (Validatable) item);
                            } else {
                            	// A null entry is recorded against the collection path, and the
                            	// remaining items are still validated.
                            	this.errors.addAttributeError(fieldName, "Collections must not contain null objects.");
                            }
                        }
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // A field that cannot be read is logged and skipped, and no validation error
                    // is recorded for it.
                    LOGGER.warn("Couldn't get the value of field " + fieldName, e);
                }
            }
        }
        // The object's own validate runs only after all of its fields and nested objects have been
        // checked.
        validatable.validate(errors);
    }

    /**
     * Superclass fields are gathered first, so inherited fields come before declared ones; the
     * recursion ends when getSuperclass returns null.
     */
    private List<Field> getFields(Class clazz) {
        if (clazz == null) {
            return Collections.emptyList();
        }
        List<Field> fields = new ArrayList<Field>(getFields(clazz.getSuperclass()));
        fields.addAll(Arrays.stream(clazz.getDeclaredFields()).collect(Collectors.toList()));
        return fields;
    }

    private boolean isAnnotated(Field field) {
        return field.getAnnotations().length > 0;
    }

    private boolean validatableFieldHasValue(Field field, Object fieldValue) {
        return Validatable.class.isAssignableFrom(field.getType()) && fieldValue != null;
    }
    
    /**
     * Only the first type argument is inspected, and it must be a plain Class; a wildcard or type
     * variable yields false.
     */
    private boolean validatableFieldIsListOfValidateables(Field field, Object fieldValue) {
    	if (Collection.class.isAssignableFrom(field.getType()) && fieldValue != null
    			&& field.getGenericType() instanceof ParameterizedType) {
    		ParameterizedType entryType = (ParameterizedType) field.getGenericType();
    		Object entryClazz = entryType.getActualTypeArguments()[0];
    		return entryClazz instanceof Class && Validatable.class.isAssignableFrom((Class<?>) entryClazz);
    	}
    	return false;
    }

    private <T> void validateProperty(String name, Optional<T> value) {
        CustomizableSchema<T> propertySchema = findCustomizableSchemaFor(name);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Schema for {} is {}", name, propertySchema);
        }
        // A property without a CustomizableSchema is simply not schema-checked.
        if (propertySchema != null) {
            propertySchema.validate(name, value, errors);
        }
    }

	private <T> CustomizableSchema<T> findCustomizableSchemaFor(
			String names) {

		// Example: "items[].name" splits into "items[]" and "name". The first segment finds
		// "items" in the root and moves to its single-item schema, and the second finds "name"
		// inside that item schema.
		JsonSchema currentSchema = schema.asObjectSchema();
		for (String name : StringUtils.split(names, NESTED_PROPERTY_DELIMITER)) {
			if (name.endsWith(COLLECTION_INDICATOR)) {
				JsonSchema arraySchema = findJsonSchemaFor(
						name.substring(0, name.length() - COLLECTION_INDICATOR.length()), (ObjectSchema)currentSchema);
				if (arraySchema == null) {
					return null;
				}
				// If the property is not an array schema, currentSchema stays unchanged for the
				// next segment.
				if (arraySchema.isArraySchema()) {
					currentSchema = arraySchema.asArraySchema().getItems().asSingleItems().getSchema();
				}
			} else {
				// A segment is ignored when the current schema is not an object schema.
				if (currentSchema.isObjectSchema()) {
					currentSchema = findJsonSchemaFor(name, (ObjectSchema) currentSchema);
					if (currentSchema == null) {
						return null;
					}
				}
			}

		}
		// Only CustomizableSchema instances can validate, so any other schema type gives null.
		return (currentSchema instanceof CustomizableSchema) ? (CustomizableSchema<T>) currentSchema : null;
	}

	private JsonSchema findJsonSchemaFor(String name, ObjectSchema parentSchema) {
		JsonSchema jsonSchema = parentSchema.getProperties().get(name);

		// A $ref is resolved by matching the id of a sibling property in the same parent; if no
		// sibling matches, the reference schema is returned as is.
		if (jsonSchema instanceof ReferenceSchema) {
			String schemaReference = ((ReferenceSchema) jsonSchema).get$ref();
			if (schemaReference != null) {
				Optional<JsonSchema> referredSchema = parentSchema
						.getProperties().values().stream()
						.filter(s -> schemaReference.equals(s.getId()))
						.findFirst();
				if (referredSchema.isPresent()) {
					jsonSchema = referredSchema.get();
				}
			}
		}
		return jsonSchema;
	}
}
