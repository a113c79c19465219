/*
 * Disables the visitor's memory of already-seen types: both overrides return null, so no seen URI
 * is ever recorded or found, and each type is visited in full.
 */
package com.lanrofen.gateway.webapi.validation.schema;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.module.jsonSchema.factories.VisitorContext;

/**
 * In order to disable {@code SeenSchemas} feature.
 *
 */
public class IgnoreSeenSchemaVisitorContext extends VisitorContext {

    @Override
    public String addSeenSchemaUri(JavaType aSeenSchema) {
        return null;
    }

    @Override
    public String getSeenSchemaUri(JavaType aSchema) {
        return null;
    }

}
