/*
 * Returns null from both seen-schema methods, so Jackson's generator treats every type as unseen
 * and expands repeated types inline instead of referencing them.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.module.jsonSchema.factories.VisitorContext;

public class IgnoreSeenSchemaVisitorContext extends VisitorContext {

    @Override
    public String addSeenSchemaUri(JavaType aSeenSchema) {
        return null;
    }

    @Override
    public String getSeenSchemaUri(JavaType aSeenSchema) {
        return null;
    }

}
