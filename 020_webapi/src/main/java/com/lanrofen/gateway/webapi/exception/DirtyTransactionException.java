/*
 * Runtime exception that serializes to a WebApiError built from its cause's message and its own
 * message; serialize reads getCause(), so the constructor must receive a non-null cause.
 */
package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

public class DirtyTransactionException extends RuntimeException implements WebApiSerializable {
    private static final long serialVersionUID = 1L;

    public DirtyTransactionException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public WebApiError serialize() {
        return new WebApiError(getCause().getMessage(), getMessage());
    }
}
