/*
 * Extends Jackson's StringSchema so a string attribute can be checked against its bean's
 * validation annotations. enrichWithBeanProperty reads NotNull, Size, Pattern and Pattern.List
 * from the property and stores their messages and extra regexes. validate then uses that state to
 * add errors to the caller's ValidationErrors. Call enrichWithBeanProperty first, or every check
 * falls back to its built-in message and the pattern list stays empty.
 */
package com.lanrofen.gateway.webapi.rest.specification;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.validation.schema.PatternItem;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.module.jsonSchema.types.StringSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Built as an extension to the default StringSchema implementation in order to add support for
 * annotation-defined constraints
 * <p>
 * Any attribute that has one or more named entries in possibleValues is not subject to validation
 * beyond enum comparison.
 */
@SuppressWarnings("PMD.BeanMembersShouldSerialize")
public class BaseStringSchema extends StringSchema implements CustomizableSchema<String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseStringSchema.class);

    /**
     * Null when the property has no NotNull annotation. A blank or null value makes the required
     * error fall back to "is required".
     */
    protected String notNullMessage;
    /**
     * One Size message is shared by the minimum and maximum length checks.
     */
    protected String sizeMessage;
    protected String patternMessage;
    /**
     * Each entry is checked on its own and reports its own message, so one value can fail several
     * entries.
     */
    protected List<PatternItem> patternList = new ArrayList<>();

    public String getNotNullMessage() {
        return notNullMessage;
    }

    public String getSizeMessage() {
        return sizeMessage;
    }

    public String getPatternMessage() {
        return patternMessage;
    }

    public List<PatternItem> getPatternList() {
        return patternList;
    }

    public void setPatternList(List<PatternItem> patternList) {
        this.patternList = patternList;
    }

    @Override
    public void enrichWithBeanProperty(BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);
        // Each message field is overwritten on every call and becomes null when its annotation is
        // missing. The loop below only appends to patternList.
        NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        notNullMessage = notNull == null ? null : notNull.message();

        Size size = beanProperty.getAnnotation(Size.class);
        sizeMessage = size == null ? null: size.message();

        Pattern pattern = beanProperty.getAnnotation(Pattern.class);
        patternMessage = pattern == null ? null : pattern.message();

        Pattern.List patternListAnnotation = beanProperty.getAnnotation(Pattern.List.class);
        // An empty array when Pattern.List is absent makes the loop below a no-op.
        Pattern[] patternListPatterns = patternListAnnotation == null
            ? new Pattern[] {}
            : patternListAnnotation.value();

        for (Pattern patternListPattern : patternListPatterns) {
            patternList.add(new PatternItem(patternListPattern.regexp(), patternListPattern.message()));
        }
    }

    @Override
    public void validate(String name, Optional<String> value, ValidationErrors errors) {
        if (value.isPresent()) {
            try {
                String actualValue = value.get();

                // Non-empty enums take precedence over every other check. With enums [A, B], the
                // value "toolongvalue" gets only "must match one of [A, B]", even if it also
                // breaks length or pattern rules.
                if (possibleValuesAreDefined()) {
                    validateAgainstPossibleValues(name, actualValue, errors);
                }
                else {
                    // All four checks run, and each failure adds its own error for the same
                    // attribute name.
                    validateAgainstMinLength(name, actualValue, errors);
                    validateAgainstMaxLength(name, actualValue, errors);
                    validateAgainstPattern(name, actualValue, errors);
                    validateAgainstPatternList(name, actualValue, errors);
                }
            }
            catch (ClassCastException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Custom StringSchema validation does not elegantly handle actual enum values, " +
                        "which are in any case handled via Java typing: {}", e.getMessage());
                }
            }
        }
        else if (Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(notNullMessage, "is required"));
        }
    }

    private void validateAgainstMinLength(String name, String value, ValidationErrors errors) {
        // With minLength 3, "ab" (length 2) fails and reports "must be at least 3 characters long"
        // unless sizeMessage is non-blank.
        if (getMinLength() != null && value.length() < getMinLength()) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(sizeMessage, "must be at least " + getMinLength() + " characters long"));
        }
    }

    private void validateAgainstMaxLength(String name, String value, ValidationErrors errors) {
        if (getMaxLength() != null && value.length() > getMaxLength()) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(sizeMessage, "must be no more than " + getMaxLength() + " characters long"));
        }
    }

    private void validateAgainstPattern(String name, String value, ValidationErrors errors) {
        validatePattern(name, value, errors, getPattern(), patternMessage);
    }

    private void validateAgainstPatternList(String name, String value, ValidationErrors errors) {
        for (PatternItem pattern : patternList) {
            validatePattern(name, value, errors, pattern.getPattern(), pattern.getMessage());
        }
    }

    private void validatePattern(String name, String value, ValidationErrors errors, String pattern, String message) {
        // String.matches needs the whole value to match. The pattern "\d+" accepts "12" but
        // rejects "12a". A null pattern skips the check.
        if (pattern != null && !value.matches(pattern)) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(message, "must match the regular expression pattern " + pattern));
        }
    }

    private boolean possibleValuesAreDefined() {
        // Null or empty enums send validation down the length and pattern path.
        return getEnums() != null && !getEnums().isEmpty();
    }

    protected void validateAgainstPossibleValues(String name, String value, ValidationErrors errors) {
        // Uses exact, case-sensitive membership through contains, and the message prints the enum
        // collection as it stands.
        if (!getEnums().contains(value)) {
            errors.addAttributeError(name, "must match one of " + getEnums());
        }
    }

}
