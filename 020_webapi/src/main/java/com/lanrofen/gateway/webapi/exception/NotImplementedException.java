/*
 * Runtime exception for a service that has no implementation for the requested data, built through
 * fromCategory because the constructor is protected.
 */
package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

public class NotImplementedException extends RuntimeException implements WebApiSerializable {
    private static final long serialVersionUID = 1L;
    private static final String USER_MESSAGE = "The %s service has not been implemented for the data you are trying to manipulate.";

    protected NotImplementedException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Fills the category into USER_MESSAGE, so "orders" gives "The orders service has not been
     * implemented...", and keeps the cause, which serialize needs to be non-null.
     */
    public static NotImplementedException fromCategory(String category, Throwable cause) {
        return new NotImplementedException(String.format(USER_MESSAGE, category), cause);
    }

    @Override
    public WebApiError serialize() {
        return new WebApiError(getCause().getMessage(), getMessage());
    }
}
