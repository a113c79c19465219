/*
 * Validates string values for presence, allowed enum values, length bounds, a single pattern and a
 * list of extra patterns, using Jackson's string schema settings plus Bean Validation messages
 * captured in enrichWithBeanProperty. When enum values are defined they replace every other
 * content check. Each failed rule adds its own error, so one value can collect several. Values
 * that are not really strings are tolerated: the ClassCastException they cause is caught and only
 * logged at debug level.
 */
package com.lanrofen.gateway.webapi.validation.schema;

import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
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

public class BaseStringSchema extends StringSchema implements CustomizableSchema<String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseStringSchema.class);

    protected String notNullMessage;

    protected String sizeMessage;

    protected String patternMessage;

    /**
     * Holds regex and message pairs from a Pattern.List annotation; enrichment appends to it
     * rather than resetting it, and setPatternList replaces the list reference.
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

    public void setPatternList(final List<PatternItem> patternList) {
        this.patternList = patternList;
    }

    @Override
    public void enrichWithBeanProperty(final BeanProperty beanProperty) {
        super.enrichWithBeanProperty(beanProperty);
        final NotNull notNull = beanProperty.getAnnotation(NotNull.class);
        this.notNullMessage = (notNull == null) ? null : notNull.message();
        final Size size = beanProperty.getAnnotation(Size.class);
        this.sizeMessage = (size == null) ? null : size.message();
        final Pattern pattern = beanProperty.getAnnotation(Pattern.class);
        this.patternMessage = (pattern == null) ? null : pattern.message();
        // A single Pattern annotation only supplies patternMessage here; the regex it is paired
        // with comes from the inherited getPattern(), while Pattern.List entries bring their own
        // regex and message.
        final Pattern.List patternListAnnotation = beanProperty.getAnnotation(Pattern.List.class);
        final Pattern[] patternListPatterns = (patternListAnnotation == null) ? new Pattern[0] : patternListAnnotation.value();
        for (final Pattern patternListPattern : patternListPatterns) {
            this.patternList.add(new PatternItem(patternListPattern.regexp(), patternListPattern.message()));
        }
    }

    @Override
    public void validate(final String name, final Optional<String> value, final ValidationErrors errors) {
        if (value.isPresent()) {
            // The try covers the whole block: an Optional<String> that actually holds another
            // object, such as an enum constant, fails at the erased cast on value.get(), and any
            // ClassCastException from the checks below is swallowed too.
            try {
                final String actualValue = value.get();
                // Enum membership replaces the length and pattern checks, so a listed value passes
                // even if it breaks them.
                if (possibleValuesAreDefined()) {
                    validateAgainstPossibleValues(name, actualValue, errors);
                } else {
                    validateAgainstMinLength(name, actualValue, errors);
                    validateAgainstMaxLength(name, actualValue, errors);
                    validateAgainstPattern(name, actualValue, errors);
                    validateAgainstPatternList(name, actualValue, errors);
                }
            } catch (final ClassCastException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Custom StringSchema validation does not elegantly handle actual enum values, which are in any case handled via Java typing: {}", e.getMessage());
                }
            }
        } else if (Boolean.TRUE.equals(getRequired())) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(this.notNullMessage, "is required"));
        }
    }

    private void validateAgainstMinLength(final String name, final String value, final ValidationErrors errors) {
        // length() counts UTF-16 chars; with minLength 3, 'ab' gets 'must be at least 3 characters
        // long' unless sizeMessage is non-blank.
        if (getMinLength() != null && value.length() < getMinLength()) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(this.sizeMessage, "must be at least " + getMinLength() + " characters long"));
        }
    }

    private void validateAgainstMaxLength(final String name, final String value, final ValidationErrors errors) {
        if (getMaxLength() != null && value.length() > getMaxLength()) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(this.sizeMessage, "must be no more than " + getMaxLength() + " characters long"));
        }
    }

    private void validateAgainstPattern(final String name, final String value, final ValidationErrors errors) {
        validatePattern(name, value, errors, getPattern(), this.patternMessage);
    }

    private void validateAgainstPatternList(final String name, final String value, final ValidationErrors errors) {
        for (final PatternItem pattern : this.patternList) {
            validatePattern(name, value, errors, pattern.getPattern(), pattern.getMessage());
        }
    }

    private void validatePattern(final String name, final String value, final ValidationErrors errors, final String pattern, final String message) {
        // String.matches needs the whole value to match, so '[a-z]+' rejects 'abc1'; the regex is
        // compiled on each call and a malformed one throws PatternSyntaxException out of validate.
        if (pattern != null && !value.matches(pattern)) {
            errors.addAttributeError(name, StringUtils.defaultIfBlank(message, "must match the regular expression pattern " + pattern));
        }
    }

    private boolean possibleValuesAreDefined() {
        return getEnums() != null && !getEnums().isEmpty();
    }

    protected void validateAgainstPossibleValues(final String name, final String value, final ValidationErrors errors) {
        // The message shows the enum set in its toString form and ignores any custom message.
        if (!getEnums().contains(value)) {
            errors.addAttributeError(name, "must match one of " + getEnums());
        }
    }
}
