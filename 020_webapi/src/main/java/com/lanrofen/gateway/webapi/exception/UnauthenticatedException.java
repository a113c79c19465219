package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

/**
 * The caller is not authenticated; ClientErrorHandler answers 401. The message is the devops
 * message of the serialized error.
 */
public class UnauthenticatedException extends RuntimeException implements WebApiSerializable {
    private static final long serialVersionUID = 1L;

    public UnauthenticatedException(String message) {
        super(message);
    }

    public UnauthenticatedException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public WebApiError serialize() {
        return new WebApiError(getMessage());
    }
}
