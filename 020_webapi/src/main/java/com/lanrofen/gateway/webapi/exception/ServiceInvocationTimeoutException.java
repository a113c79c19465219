/*
 * Timeout variant of ServiceInvocationException, created with fromCategory, which formats the
 * service name into a timeout retry message.
 */
package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.WebApiError;

public class ServiceInvocationTimeoutException extends ServiceInvocationException {
    private static final long serialVersionUID = 1L;
    private static final String USER_MESSAGE = "The %s service timed out processing your "
        + "request. Please retry your request at a later time. If the problem persists, "
        + "please escalate the problem through the normal escalation process.";

    protected ServiceInvocationTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ServiceInvocationTimeoutException fromCategory(String category, Throwable throwable) {
        return new ServiceInvocationTimeoutException(String.format(USER_MESSAGE, category), throwable);
    }

    /**
     * Reports the cause's class name rather than its message, so the cause must be non-null;
     * fromCategory passes it straight through without checking.
     */
    @Override
    public WebApiError serialize() {
        return new WebApiError(getCause().getClass().getName(), getMessage());
    }
}
