/*
 * Marks exceptions as failures. Both constructors pass their four arguments unchanged to
 * AbstractTransactionAwareException: one takes the devops text directly and the other takes a
 * cause. isFallout answers false, so code that branches on it puts every subclass on the failure
 * side, opposite AbstractFalloutException.
 */
package com.lanrofen.gateway.webapi.core.exception;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

/**
 * This exception represents system or application failure.
 *
 * This exception is intended to represent unexpected business scenarios.
 *
 */
public abstract class AbstractFailureException extends AbstractTransactionAwareException {

    private static final long serialVersionUID = 1L;

    public AbstractFailureException(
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

    public AbstractFailureException(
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
     * Final, so no subclass can move itself to the fallout side.
     */
    @Override
    public final boolean isFallout() {
        return false;
    }

}
