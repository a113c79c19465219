package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

/**
 * The request was not valid; ClientErrorHandler answers 400. The message is the devops message of
 * the serialized error.
 */
public class BadRequestException extends RuntimeException implements WebApiSerializable {
    private static final long serialVersionUID = 1L;

    public BadRequestException(String message) {
        super(message);
    }

    public BadRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public WebApiError serialize() {
        return new WebApiError(getMessage());
    }
}
