/*
 * Walks a Validatable object reflectively and checks each annotated field against the matching
 * property of a Jackson JSON schema. Problems are collected in a shared ValidationErrors. Field
 * paths are built with "." between levels and "[]" for collection elements, e.g. "items[].price".
 * findCustomizableSchemaFor splits that same path to walk down the schema tree. Nested Validatable
 * fields and collection entries are handled recursively before each object's own validate(errors)
 * runs. Only properties whose schema is a CustomizableSchema are checked against the schema.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.fasterxml.jackson.module.jsonSchema.JsonSchema;
import com.fasterxml.jackson.module.jsonSchema.types.ObjectSchema;
import com.fasterxml.jackson.module.jsonSchema.types.ReferenceSchema;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates a representation against a JSON schema.
 */
public class RepresentationValidator {
    private static final String NESTED_PROPERTY_DELIMITER = ".";
    private static final String COLLECTION_INDICATOR = "[]";
    private static final Logger LOGGER = LoggerFactory.getLogger(RepresentationValidator.class);

    /**
     * Root schema; every lookup starts from its object schema, so a non-object root yields no
     * property checks.
     */
    private JsonSchema schema;
    /**
     * Supplied by the caller and filled by both the property schemas and each object's validate
     * method.
     */
    private ValidationErrors errors;

    public RepresentationValidator(JsonSchema schema, ValidationErrors errors) {
        this.schema = schema;
        this.errors = errors;
    }

    public void validate(Validatable validatable) {
        validate("", validatable);
    }
    /**
     * The prefix carries the dotted path of enclosing fields and is empty for the root object.
     */
    private void validate(String parentPropertyPrefix, Validatable validatable) {
        // getDeclaredFields returns only fields declared on the concrete class, so inherited
        // fields are not walked.
        Field[] fields = validatable.getClass().getDeclaredFields();
        for (Field field : fields) {
            // Any annotation qualifies; unannotated fields are skipped entirely, including
            // recursion into them.
            if (isAnnotated(field)) {
                String fieldName = parentPropertyPrefix + field.getName();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Validating annotated field {}", fieldName);
                }
                try {
                    // Needed to read private fields; without it field.get throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    Object fieldValue = field.get(validatable);
                    // A null field value is passed as an empty Optional, so the property schema
                    // still sees a missing value.
                    validateProperty(fieldName, Optional.ofNullable(fieldValue));
                    if (validatableFieldHasValue(field, fieldValue)) {
                        validate(fieldName + NESTED_PROPERTY_DELIMITER, (Validatable) fieldValue);
                    }
                    // For collections the path gains "[]" so the schema walk steps into the
                    // array's item schema; null entries are skipped.
                    if (validatableFieldIsListOfValidateables(field, fieldValue)) {
                        fieldName = fieldName + COLLECTION_INDICATOR;
                        Collection<?> fieldCollection = (Collection<?>) fieldValue;
                        for (Iterator<?> fieldIterator = fieldCollection.iterator(); fieldIterator.hasNext();) {
                            Object entry = fieldIterator.next();
                            if (entry != null) {
                                validate(fieldName + NESTED_PROPERTY_DELIMITER, (Validatable) entry);
                            }
                        }
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    LOGGER.warn("Couldn't get the value of field " + fieldName, e);
                }
            }
        }
        // The object's own cross-field checks run after all its annotated fields and nested
        // objects are done.
        validatable.validate(errors);
    }

    private boolean isAnnotated(Field field) {
        return field.getAnnotations().length > 0;
    }

    private boolean validatableFieldHasValue(Field field, Object fieldValue) {
        // Based on the declared field type, so a Validatable stored in a field declared as Object
        // is not recursed into.
        return Validatable.class.isAssignableFrom(field.getType()) && fieldValue != null;
    }

    /**
     * True only when the first declared type argument is a concrete class implementing
     * Validatable: List<Item> qualifies, while List<?> or a raw List does not.
     */
    private boolean validatableFieldIsListOfValidateables(Field field, Object fieldValue) {
        if (Collection.class.isAssignableFrom(field.getType()) && fieldValue != null
                && field.getGenericType() instanceof ParameterizedType) {
            ParameterizedType entryType = (ParameterizedType) field.getGenericType();
            Object entryArgument = entryType.getActualTypeArguments()[0];
            return entryArgument instanceof Class && Validatable.class.isAssignableFrom((Class<?>) entryArgument);
        }
        return false;
    }

    private <T> void validateProperty(String name, Optional<T> value) {
        CustomizableSchema<T> propertySchema = findCustomizableSchemaFor(name);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Schema for {} is {}", name, propertySchema);
        }
        if (propertySchema != null) {
            propertySchema.validate(name, value, errors);
        }
    }

    /**
     * Example: for "items[].price", "items" is looked up in the root object schema. If it is an
     * array schema, the walk moves to its item schema, where "price" is then found. A plain
     * segment on a non-object schema leaves the current schema unchanged.
     */
    private <T> CustomizableSchema<T> findCustomizableSchemaFor(String names) {
        Object currentSchema = schema.asObjectSchema();
        // StringUtils.split drops empty tokens, so the trailing "." added for nested prefixes
        // never produces an empty segment.
        for (String name : StringUtils.split(names, NESTED_PROPERTY_DELIMITER)) {
            if (currentSchema == null) {
                break;
            }
            if (name.endsWith(COLLECTION_INDICATOR)) {
                JsonSchema arraySchema = findJsonSchemaFor(name.substring(0, name.length() - COLLECTION_INDICATOR.length()), (ObjectSchema) currentSchema);
                // A missing schema ends the walk; a non-array schema leaves the current schema unchanged.
                if (arraySchema == null) {
                    currentSchema = null;
                } else if (arraySchema.isArraySchema()) {
                    // Assumes the array declares a single item schema, which becomes the context
                    // for the next path segment.
                    currentSchema = arraySchema.asArraySchema().getItems().asSingleItems().getSchema();
                }
            } else if (((JsonSchema) currentSchema).isObjectSchema()) {
                currentSchema = findJsonSchemaFor(name, (ObjectSchema) currentSchema);
            }
        }
        // Schemas that are not CustomizableSchema, and paths that led nowhere, produce null, which
        // means no check.
        return (currentSchema instanceof CustomizableSchema) ? (CustomizableSchema<T>) currentSchema : null;
    }

    /**
     * A $ref is resolved only among the sibling properties of the same parent, by matching their
     * id; an unresolved reference is returned as is.
     */
    private JsonSchema findJsonSchemaFor(String name, ObjectSchema parentSchema) {
        JsonSchema jsonSchema = parentSchema.getProperties().get(name);
        if (jsonSchema instanceof ReferenceSchema) {
            String schemaReference = jsonSchema.get$ref();
            if (schemaReference != null) {
                Optional<JsonSchema> referredSchema = parentSchema.getProperties().values().stream()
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
