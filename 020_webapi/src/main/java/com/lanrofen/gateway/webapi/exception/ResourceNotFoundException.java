package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

/**
 * The requested resource does not exist; ClientErrorHandler answers 404. The message is the devops
 * message of the serialized error.
 */
public class ResourceNotFoundException extends RuntimeException implements WebApiSerializable {
    private static final long serialVersionUID = 1L;

    public ResourceNotFoundException(String message) {
        super(message);
    }

    public ResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public WebApiError serialize() {
        return new WebApiError(getMessage());
    }
}
