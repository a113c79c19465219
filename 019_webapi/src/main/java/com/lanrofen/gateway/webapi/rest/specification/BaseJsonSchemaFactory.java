/*
 * Replaces each of the six Jackson schema types with its subclass in this package. Schemas made
 * through this factory then carry the bean-annotation messages and the validate() checks of those
 * classes. Each call creates a new instance.
 */
package com.lanrofen.gateway.webapi.rest.specification;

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
        // Gives array properties the item-count checks of BaseArraySchema.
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
        // Object schemas get the date and date-time bound checks.
        return new BaseObjectSchema();
    }

    @Override
    public StringSchema stringSchema() {
        return new BaseStringSchema();
    }
}
