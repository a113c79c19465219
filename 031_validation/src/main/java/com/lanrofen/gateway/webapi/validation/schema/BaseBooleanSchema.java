/*
 * Checks only presence for boolean values: a missing value is an error when required is
 * Boolean.TRUE, and any present value passes. The message comes from the property's NotNull
 * annotation when enrichWithBeanProperty has run and it is non-blank, otherwise 'is required'.
 */
package com.lanrofen.gateway.webapi.validation.schema;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.BooleanSchema;

import java.util.Optional;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

public class BaseBooleanSchema extends BooleanSchema implements CustomizableSchema<Boolean> {

    protected String notNullMessage;

    public String getNotNullMessage() {
        return notNullMessage;
    }

    @Override
    public void enrichWithBeanProperty(final BeanProperty beanProperty) {
        // Parent enrichment runs first; notNullMessage is reset to null when the annotation is
        // absent.
        super.enrichWithBeanProperty(beanProperty);
        final NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        this.notNullMessage = (notNull == null) ? null : notNull.message();
    }

    @Override
    public void validate(final String name, final Optional<Boolean> value, final ValidationErrors errors) {
        if (!value.isPresent() && Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(this.notNullMessage, "is required"));
        }
    }
}
