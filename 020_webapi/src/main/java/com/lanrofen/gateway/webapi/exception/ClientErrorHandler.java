/*
 * Turns exceptions that escape Spring controllers into HTTP responses, pairing each exception type
 * with a fixed status code. The five client-error handlers (400, 401, 403, 404, 409) share
 * acceptsHtmlText: a request whose Accept header is exactly text/html gets a short plain phrase,
 * and any other request gets the exception's serialized WebApiError. The remaining handlers ignore
 * the request and always return a structured body, either a WebApiError or, for validation
 * failures, the ValidationErrors object.
 */
package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.ValidationErrors;
import com.lanrofen.gateway.common.exception.WebApiError;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;

@RestControllerAdvice
public class ClientErrorHandler {
    @ExceptionHandler(value = { BadRequestException.class })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Object badRequestExceptionHandler(BadRequestException exception, WebRequest webRequest) {
        // The phrase replaces the structured error only for HTML clients; the status set by the
        // annotation stays 400 either way.
        if (acceptsHtmlText(webRequest)) {
            return "Bad Request";
        }
        return exception.serialize();
    }

    /**
     * UnauthenticatedException maps to 401 while UnauthorizedException below maps to 403, so the
     * two types must not be swapped when throwing.
     */
    @ExceptionHandler(value = { UnauthenticatedException.class })
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public Object unauthenticatedExceptionHandler(UnauthenticatedException exception, WebRequest webRequest) {
        if (acceptsHtmlText(webRequest)) {
            return "Unauthenticated";
        }
        return exception.serialize();
    }

    @ExceptionHandler(value = { UnauthorizedException.class })
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public Object unauthorizedExceptionHandler(UnauthorizedException exception, WebRequest webRequest) {
        if (acceptsHtmlText(webRequest)) {
            return "Unauthorized";
        }
        return exception.serialize();
    }

    @ExceptionHandler(value = { ResourceNotFoundException.class })
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public Object resourceNotFoundExceptionHandler(ResourceNotFoundException exception, WebRequest webRequest) {
        if (acceptsHtmlText(webRequest)) {
            return "Not Found";
        }
        return exception.serialize();
    }

    @ExceptionHandler(value = { ConflictException.class })
    @ResponseStatus(HttpStatus.CONFLICT)
    public Object conflictExceptionHandler(ConflictException exception, WebRequest webRequest) {
        if (acceptsHtmlText(webRequest)) {
            return "Conflict";
        }
        return exception.serialize();
    }

    /**
     * Returns true only when one Accept header value equals text/html exactly; getHeaderValues
     * gives null when the header is absent, which counts as false. A value carrying parameters,
     * such as text/html;q=0.9, does not match, so that client receives the WebApiError body
     * instead of the phrase.
     */
    private boolean acceptsHtmlText(WebRequest webRequest) {
        String[] acceptHeaderValues = webRequest.getHeaderValues("Accept");
        if (acceptHeaderValues == null) {
            return false;
        }
        for(String acceptHeaderValue: acceptHeaderValues) {
            if ("text/html".equals(acceptHeaderValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers with status 418; unlike the handlers above, it never checks the Accept header.
     */
    @ExceptionHandler(value = { DirtyTransactionException.class })
    @ResponseStatus(HttpStatus.I_AM_A_TEAPOT)
    public WebApiError dirtyTransactionExceptionHandler(DirtyTransactionException exception) {
        return exception.serialize();
    }

    /**
     * Answers 422 with the ValidationErrors object itself as the body, not wrapped in a
     * WebApiError.
     */
    @ExceptionHandler(value = { ValidationException.class })
    @ResponseStatus(HttpStatus.UNPROCESSABLE_ENTITY)
    public ValidationErrors validationExceptionHandler(ValidationException exception) {
        return exception.getValidationErrors();
    }

    @ExceptionHandler(value = { ServiceInvocationException.class })
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public WebApiError serviceInvocationExceptionHandler(ServiceInvocationException exception) {
        return exception.serialize();
    }

    /**
     * ServiceInvocationTimeoutException extends ServiceInvocationException, and Spring picks the
     * handler declared for the closest type, so timeouts land here and serialize with the cause's
     * class name instead of its message.
     */
    @ExceptionHandler(value = { ServiceInvocationTimeoutException.class})
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public WebApiError serviceInvocationTimeoutExceptionHandler(ServiceInvocationTimeoutException exception) {
        return exception.serialize();
    }

    @ExceptionHandler(value = { WebApiException.class })
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public WebApiError webApiExceptionHandler(WebApiException exception) {
        return exception.serialize();
    }

    @ExceptionHandler(value = { NotImplementedException.class })
    @ResponseStatus(HttpStatus.NOT_IMPLEMENTED)
    public WebApiError notImplementedExceptionHandler(NotImplementedException exception) {
        return exception.serialize();
    }
}
