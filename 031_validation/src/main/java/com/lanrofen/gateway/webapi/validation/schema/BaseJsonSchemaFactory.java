/*
 * Makes Jackson's schema generation build this package's validating schema types for array,
 * boolean, integer, number, object and string properties, so each generated schema can later
 * validate values and pick up annotation messages. Every override returns a new instance per call;
 * the other factory methods are inherited unchanged.
 */
package com.lanrofen.gateway.webapi.validation.schema;

import com.fasterxml.jackson.module.jsonSchema.factories.JsonSchemaFactory;
import com.fasterxml.jackson.module.jsonSchema.types.ArraySchema;
import com.fasterxml.jackson.module.jsonSchema.types.BooleanSchema;
import com.fasterxml.jackson.module.jsonSchema.types.IntegerSchema;
import com.fasterxml.jackson.module.jsonSchema.types.NumberSchema;
import com.fasterxml.jackson.module.jsonSchema.types.ObjectSchema;
import com.fasterxml.jackson.module.jsonSchema.types.StringSchema;

public class BaseJsonSchemaFactory extends JsonSchemaFactory {

    @Override
    public ArraySchema arraySchema() {
        return new BaseArraySchema();
    }

    @Override
    public BooleanSchema booleanSchema() {
        return new BaseBooleanSchema();
    }

    @Override
    public IntegerSchema integerSchema() {
        return new BaseIntegerSchema();
    }

    @Override
    public NumberSchema numberSchema() {
        return new BaseNumberSchema();
    }

    @Override
    public ObjectSchema objectSchema() {
        return new BaseObjectSchema();
    }

    @Override
    public StringSchema stringSchema() {
        return new BaseStringSchema();
    }
}
