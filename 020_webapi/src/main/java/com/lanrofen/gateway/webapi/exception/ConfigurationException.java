package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

/**
 * The settings of this web API are invalid or incomplete. The message is the devops message of the
 * serialized error.
 */
public class ConfigurationException extends RuntimeException implements WebApiSerializable {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public WebApiError serialize() {
        return new WebApiError(getMessage());
    }
}
