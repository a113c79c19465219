package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

/**
 * The request conflicts with the resource's state; ClientErrorHandler answers 409. The message is
 * the devops message of the serialized error.
 */
public class ConflictException extends RuntimeException implements WebApiSerializable {
    private static final long serialVersionUID = 1L;

    public ConflictException(String message) {
        super(message);
    }

    public ConflictException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public WebApiError serialize() {
        return new WebApiError(getMessage());
    }
}
