/*
 * Wraps the outcome of one service call as a category plus either a response or a runtime
 * exception, and turns that outcome into an HTTP status code. The Hystrix command builds one from
 * run or from its fallback. Callers test hasException before reading the response.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import com.lanrofen.gateway.webapi.exception.DirtyTransactionException;
import com.lanrofen.gateway.webapi.exception.NotImplementedException;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.exception.ServiceInvocationException;
import com.lanrofen.gateway.webapi.exception.ValidationException;

import java.io.Serializable;

import org.springframework.http.HttpStatus;

public class ServiceInvocationResult<R extends Serializable> implements Serializable {

    private String category;
    private R response;
    private RuntimeException exception;

    public ServiceInvocationResult(String category, R response) {
        this(category, response, null);
    }

    public ServiceInvocationResult(String category, RuntimeException exception) {
        this(category, null, exception);
    }

    /**
     * The two shorter constructors leave either the response or the exception null, so
     * hasException is the only reliable test of the outcome.
     */
    public ServiceInvocationResult(String category, R response, RuntimeException exception) {
        this.category = category;
        this.response = response;
        this.exception = exception;
    }

    public String getCategory() {
        return category;
    }

    public R getResponse() {
        return response;
    }

    public RuntimeException getException() {
        return exception;
    }

    public boolean hasException() {
        return exception != null;
    }

    /**
     * Tests exception types in a fixed order and returns the first match. A
     * ServiceInvocationException carries its own status, and a null status gives a null result.
     * For example, a ValidationException gives 422 and a DirtyTransactionException gives 418. No
     * exception gives 200, and any other non-null exception gives 500.
     */
    public Integer getStatusCodeValue() {
        if (exception instanceof ServiceInvocationException) {
            HttpStatus httpStatus = ((ServiceInvocationException) exception).getHttpStatus();
            return httpStatus == null ? null : httpStatus.value();
        }

        if (exception instanceof ValidationException) {
            return HttpStatus.UNPROCESSABLE_ENTITY.value();
        }

        if (exception instanceof ResourceNotFoundException) {
            return HttpStatus.NOT_FOUND.value();
        }

        if (exception instanceof DirtyTransactionException) {
            return HttpStatus.I_AM_A_TEAPOT.value();
        }
        if (exception instanceof NotImplementedException) {
            return HttpStatus.NOT_IMPLEMENTED.value();
        }

        if (exception != null) {
            return HttpStatus.INTERNAL_SERVER_ERROR.value();
        }

        return HttpStatus.OK.value();
    }
}
