/*
 * Runtime exception carrying a ValidationErrors object, which the handler returns unchanged as the
 * response body.
 */
package com.lanrofen.gateway.webapi.exception;

import com.lanrofen.gateway.common.exception.ValidationErrors;

public class ValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ValidationErrors validationErrors;

    public ValidationException(ValidationErrors validationErrors) {
        super(buildMessage(validationErrors));
        this.validationErrors = validationErrors;
    }

    /**
     * The message is the error count, so 3 errors give "3 validation errors were found"; a null
     * argument fails here, before the field is set.
     */
    private static String buildMessage(ValidationErrors validationErrors) {
        return validationErrors.getErrors().size() + " validation errors were found";
    }

    public ValidationErrors getValidationErrors() {
        return validationErrors;
    }
}
