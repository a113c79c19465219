/*
 * Runtime exception for a failed call to another service, created through static factories because
 * both constructors are protected. fromCategory wraps a cause with a standard retry message naming
 * the service, while fromMessage uses the given text with or without a cause. The cause decides
 * both the status reported by getHttpStatus and whether serialize includes a cause message.
 */
package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class ServiceInvocationException extends RuntimeException implements WebApiSerializable {
    private static final long serialVersionUID = 1L;
    private static final String USER_MESSAGE = "The %s service is having an issue processing "
        + "your request. Please retry your request at a later time. If the problem persists, "
        + "please escalate the problem through the normal escalation process.";

    protected ServiceInvocationException(String message, Throwable cause) {
        super(message, cause);
    }

    protected ServiceInvocationException(String message) {
        super(message);
    }

    public static ServiceInvocationException fromCategory(String category, Throwable cause) {
        return new ServiceInvocationException(String.format(USER_MESSAGE, category), cause);
    }

    public static ServiceInvocationException fromMessage(String message, Throwable cause) {
        return new ServiceInvocationException(message, cause);
    }

    public static ServiceInvocationException fromMessage(String message) {
        return new ServiceInvocationException(message);
    }

    /**
     * Passes through the remote status when the cause is Spring's HttpStatusCodeException, so a
     * 503 from the called service stays 503; any other or absent cause gives 500.
     */
    public HttpStatus getHttpStatus() {
        if (getCause() instanceof HttpStatusCodeException) {
            return ((HttpStatusCodeException) getCause()).getStatusCode();
        } else {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }
    }

    @Override
    public WebApiError serialize() {
        Throwable cause = getCause();
        // fromMessage(String) leaves the cause null, so this branch builds a one-argument
        // WebApiError instead of reading the cause.
        if (cause == null) {
            return new WebApiError(getMessage());
        } else {
            return new WebApiError(cause.getMessage(), getMessage());
        }
    }
}
