/*
 * Checks a collection against required, minItems and maxItems, taking the bounds from Jackson's
 * array schema and custom messages from Bean Validation annotations. enrichWithBeanProperty must
 * run before validate for those messages to apply; until then the built-in texts are used.
 * validate adds one error per failed rule to the shared ValidationErrors rather than stopping at
 * the first.
 */
package com.lanrofen.gateway.webapi.validation.schema;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.ArraySchema;

import java.util.Collection;
import java.util.Optional;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.StringUtils;

public class BaseArraySchema extends ArraySchema implements CustomizableSchema<Collection<?>> {

    protected String notNullMessage;

    protected String sizeMessage;

    public String getNotNullMessage() {
        return notNullMessage;
    }

    public String getSizeMessage() {
        return sizeMessage;
    }

    /**
     * Runs the parent enrichment first, then overwrites both messages, leaving each null where its
     * annotation is absent.
     */
    @Override
    public void enrichWithBeanProperty(final BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);
        final NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        this.notNullMessage = (notNull == null) ? null : notNull.message();
        final Size size = beanProperty.getAnnotation(Size.class);
        this.sizeMessage = (size == null) ? null : size.message();
    }

    @Override
    public void validate(final String name, final Optional<Collection<?>> value, final ValidationErrors errors) {
        // value must itself be non-null; an absent collection skips the size checks and fails only
        // when required is Boolean.TRUE.
        if (value.isPresent()) {
            validateAgainstMinItems(name, value.get(), errors);
            validateAgainstMaxItems(name, value.get(), errors);
        } else if (Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(this.notNullMessage, "is required"));
        }
    }

    private void validateAgainstMinItems(final String name, final Collection<?> value, final ValidationErrors errors) {
        if (getMinItems() != null) {
            // A negative bound is a schema setup error, so it throws instead of recording a
            // validation error.
            if (getMinItems() < 0) {
                throw new IllegalStateException("minItems constraint cannot be a negative number.");
            }
            // With minItems 2 and a one-element list this records 'must contain at least 2
            // item(s)'; the min and max checks share sizeMessage.
            if (value.size() < getMinItems()) {
                errors.addAttributeError(name, StringUtils.defaultIfBlank(this.sizeMessage, "must contain at least " + getMinItems() + " item(s)"));
            }
        }
    }

    private void validateAgainstMaxItems(final String name, final Collection<?> value, final ValidationErrors errors) {
        if (getMaxItems() != null) {
            if (getMaxItems() < 0) {
                throw new IllegalStateException("maxItems constraint cannot be a negative number.");
            }
            if (value.size() > getMaxItems()) {
                errors.addAttributeError(name, StringUtils.defaultIfBlank(this.sizeMessage, "cannot contain more than " + getMaxItems() + " item(s)"));
            }
        }
    }
}
