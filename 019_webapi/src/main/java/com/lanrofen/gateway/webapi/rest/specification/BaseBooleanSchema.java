/*
 * Boolean schema whose only check is requiredness. It reads the @NotNull message from the bean
 * property and adds an attribute error when the value is absent and the schema's required flag is
 * TRUE.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.BooleanSchema;

import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class BaseBooleanSchema extends BooleanSchema implements CustomizableSchema<Boolean> {

    @Getter
    protected String notNullMessage;

    //===========================================================
    // Schema
    //===========================================================

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);

        NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        // Set to null when the annotation is missing, so the "is required" default applies.
        this.notNullMessage = notNull == null ? null : notNull.message();
    }

    //===========================================================
    // Validation
    //===========================================================

    @Override
    public void validate(String name, Optional<Boolean> value, ValidationErrors errors) {
        // A present value passes whether it is true or false. A required flag that is null or
        // FALSE never produces an error.
        if (!value.isPresent() && Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(notNullMessage, "is required"));
        }
    }
}
