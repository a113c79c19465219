package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

/**
 * A failure of this web API or a service it calls; ClientErrorHandler answers 500. The message is
 * the devops message of the serialized error.
 */
public class WebApiException extends RuntimeException implements WebApiSerializable {
    private static final long serialVersionUID = 1L;

    public WebApiException(String message) {
        super(message);
    }

    public WebApiException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public WebApiError serialize() {
        return new WebApiError(getMessage());
    }
}
