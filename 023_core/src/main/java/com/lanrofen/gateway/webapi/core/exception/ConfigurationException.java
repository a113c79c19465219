package com.lanrofen.gateway.webapi.core.exception;

/**
 * Raised when a component is configured in a way it cannot work with.
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

}
