package com.lanrofen.gateway.webapi.validation.schema;

/**
 * One regular expression a string must match, with the message reported when it does not.
 */
public class PatternItem {

    private final String pattern;

    private final String message;

    public PatternItem(final String pattern, final String message) {
        this.pattern = pattern;
        this.message = message;
    }

    public String getPattern() {
        return pattern;
    }

    public String getMessage() {
        return message;
    }
}
