/*
 * Array schema that reads the @NotNull and @Size messages from the bean property. It checks a
 * collection against the schema's required flag and its item-count limits. Each failed check adds
 * one attribute error. A missing value is reported only when required is TRUE, and a present value
 * is checked only against the limits.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.ArraySchema;

import java.util.Collection;
import java.util.Optional;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

public class BaseArraySchema extends ArraySchema implements CustomizableSchema<Collection<?>> {

    @Getter
    protected String notNullMessage;
    @Getter
    protected String sizeMessage;

    //===========================================================
    // Schema
    //===========================================================

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);

        NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        // Assigned on every enrichment, so a property without the annotation resets the message to
        // null.
        notNullMessage = notNull == null ? null : notNull.message();

        Size size = beanProperty.getAnnotation(Size.class);
        // A single @Size message serves both the minimum and the maximum error.
        sizeMessage = size == null ? null : size.message();
    }

    //===========================================================
    // Validation
    //===========================================================

    @Override
    public void validate(String name, Optional<Collection<?>> value, ValidationErrors errors) {
        if (value.isPresent()) {
            validateAgainstMinItems(name, value.get(), errors);
            validateAgainstMaxItems(name, value.get(), errors);
        }
        else if (Boolean.TRUE.equals(getRequired())) {
            // defaultIfBlank turns a null, empty or blank message into "is required".
            errors.addAttributeError(name, StringUtils.defaultIfBlank(notNullMessage, "is required"));
        }
    }

    private void validateAgainstMinItems(String name, Collection<?> value, ValidationErrors errors) {
        // A null, zero or negative limit disables the check. With minItems 2 and one item, the
        // error is "must contain at least 2 item(s)" unless @Size gave a message.
        if (getMinItems() != null && getMinItems() > 0 && value.size() < getMinItems()) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(sizeMessage, "must contain at least " + getMinItems() + " item(s)"));
        }
    }

    private void validateAgainstMaxItems(String name, Collection<?> value, ValidationErrors errors) {
        // With maxItems 3 and four items, the default text is "cannot contain more than 3
        // item(s)".
        if (getMaxItems() != null && getMaxItems() > 0 && value.size() > getMaxItems()) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(sizeMessage, "cannot contain more than " + getMaxItems() + " item(s)"));
        }
    }
}
