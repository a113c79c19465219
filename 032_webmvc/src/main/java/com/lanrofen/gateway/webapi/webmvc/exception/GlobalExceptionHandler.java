/*
 * Turns exceptions thrown by controllers into JSON error responses. Validation failures become a
 * 422 body listing the errors, and transaction-aware exceptions become a WebApiError with the
 * status code they carry.
 */
package com.lanrofen.gateway.webapi.webmvc.exception;

import com.lanrofen.gateway.webapi.core.exception.AbstractTransactionAwareException;
import com.lanrofen.gateway.webapi.core.exception.AbstractValidationException;
import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.exception.WebApiError;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@SuppressWarnings({"unused", "SameReturnValue"})
@RestControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(AbstractValidationException.class)
    @ResponseStatus(HttpStatus.UNPROCESSABLE_ENTITY)
    public ValidationErrors validationExceptionHandler(AbstractValidationException exception) {
        return exception.getValidationErrors();
    }

    @ExceptionHandler(AbstractTransactionAwareException.class)
    public ResponseEntity<WebApiError> transactionAwareExceptionHandler(AbstractTransactionAwareException exception) {
        // The body pairs the user and devops messages with the transaction's id, so the exception
        // must carry a transaction.
        WebApiError webApiError = new WebApiError(
                exception.getUserMessage(), exception.getDevopsMessage(),
                exception.getWebApiTransaction().getTransactionId());

        // HttpStatus.valueOf rejects codes with no matching constant, so the carried status must
        // be a standard one.
        return new ResponseEntity<>(webApiError, HttpStatus.valueOf(exception.getStatusCode()));
    }
}
