/*
 * Marks exceptions as fallouts. Both constructors pass their arguments unchanged to
 * AbstractTransactionAwareException: one takes a devops message and the other takes a cause.
 * isFallout answers true. AbstractValidationException builds on this class, so every validation
 * error counts as a fallout.
 */
package com.lanrofen.gateway.webapi.core.exception;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

/**
 * This exception represents invalid behavior caused by the client.
 *
 * This exception is intended to represent expected business scenarios.
 *
 */
public abstract class AbstractFalloutException extends AbstractTransactionAwareException {

    private static final long serialVersionUID = 1L;

    public AbstractFalloutException(
            String userMessage,
            String devopsMessage,
            int statusCode,
            WebApiTransaction webApiTransaction) {
        super(
                userMessage,
                devopsMessage,
                statusCode,
                webApiTransaction);
    }

    public AbstractFalloutException(
            String userMessage,
            Throwable cause,
            int statusCode,
            WebApiTransaction webApiTransaction) {
        super(
                userMessage,
                cause,
                statusCode,
                webApiTransaction);
    }

    /**
     * Final, so no subclass, validation exceptions included, can move itself to the failure side.
     */
    @Override
    public final boolean isFallout() {
        return true;
    }

}
