package com.lanrofen.gateway.common.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a simple error object for WebApi standards which includes the dev ops message and user message.
 * The status code is conveyed by the HTTP response code and is not included here.
 *
 */
public class WebApiError {

    /**
     * Property key for the dev ops message.
     */
    final static String DEV_OPS_MESSAGE_PROPERTY = "devopsMessage";

    /**
     * Default dev ops message.
     */
    final static String DEV_OPS_MESSAGE_DEFAULT = "(No runtime error - check HTTP Status code)";

    /**
     * Property key for the user message.
     */
    final static String USER_MESSAGE_PROPERTY = "userMessage";

    /**
     * Default user message.
     */
    public final static String USER_MESSAGE_DEFAULT = "The system was unable to complete your request";

    /**
     * The specific message for dev ops.
     */
    private final String devopsMessage;

    /**
     * Generic/non-specific message for user.
     */
    private final String userMessage;

    /**
     * Constructor which takes in the dev ops message and delegates to the alternate constructor with the default user
     * message.
     *
     * @param devopsMessage the dev ops message
     */
    public WebApiError(String devopsMessage) {
        // Only the dev ops message varies; the user sees the generic default text.
        this(devopsMessage, USER_MESSAGE_DEFAULT);
    }

    /**
     * Constructor which takes in both the dev ops and user messages.
     *
     * @param devopsMessage the dev ops message
     * @param userMessage   the user message
     */
    @JsonCreator
    public WebApiError(@JsonProperty(DEV_OPS_MESSAGE_PROPERTY) String devopsMessage,
                       @JsonProperty(USER_MESSAGE_PROPERTY) String userMessage) {
        // Used by Jackson. A missing JSON property arrives as null; neither default message is
        // applied here.
        this.devopsMessage = devopsMessage;
        this.userMessage = userMessage;
    }

    /**
     * Gets the dev ops message.
     *
     * @return the dev ops message
     */
    public String getDevopsMessage() {
        // The getter names give the JSON field names "devopsMessage" and "userMessage", matching
        // the creator properties, so renaming a getter breaks round-tripping.
        return devopsMessage;
    }

    /**
     * Gets the user message.
     *
     * @return the user message
     */
    public String getUserMessage() {
        return userMessage;
    }
}
