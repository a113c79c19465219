/*
 * General server-side failure fixed at HTTP 500. It is built on the failure base type, not on the
 * fallout type used by the 404 and 409 exceptions.
 */
package com.lanrofen.gateway.webapi.webmvc.exception;

import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.springframework.http.HttpStatus;

@SuppressWarnings("unused")
public class WebApiException extends AbstractFailureException {

    private static final long serialVersionUID = 1L;

    public WebApiException(final String userMessage, final String devopsMessage,
                           final WebApiTransaction webApiTransaction) {
        super(userMessage, devopsMessage, HttpStatus.INTERNAL_SERVER_ERROR.value(), webApiTransaction);
    }

    /**
     * Cause-based variant; the status stays 500 whatever the cause is.
     */
    public WebApiException(final String userMessage, final Throwable cause,
                           final WebApiTransaction webApiTransaction) {
        super(userMessage, cause, HttpStatus.INTERNAL_SERVER_ERROR.value(), webApiTransaction);
    }
}
