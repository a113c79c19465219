/*
 * Fallout exception for failed validation. It reports a fixed 422 status and uses one count-based
 * text as both the user and the devops message. It also copies every error group onto the
 * transaction as a datum.
 */
package com.lanrofen.gateway.webapi.core.exception;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

public abstract class AbstractValidationException extends AbstractFalloutException {

    private static final long serialVersionUID = 1L;

    private final ValidationErrors validationErrors;

    public AbstractValidationException(
            ValidationErrors validationErrors,
            WebApiTransaction webApiTransaction) {
        super(
                buildMessage(validationErrors),
                buildMessage(validationErrors),
                422,
                webApiTransaction);
        this.validationErrors = validationErrors;
        
        // Each group is stored under its attribute name plus "ValidationError", e.g. errors on
        // "email" become "emailValidationError" and global errors become "globalValidationError".
        // With at least one group, a null transaction throws NullPointerException here.
        for (ValidationErrors.AttributeErrors attributeErrors : validationErrors.getErrors())
            webApiTransaction.addDatum(attributeErrors.getAttribute() + "ValidationError", attributeErrors.getErrors());
    }

    private static String buildMessage(ValidationErrors validationErrors) {
        // Counts groups, not messages: two errors on "email" plus one global error give "2
        // validation errors were found".
        return validationErrors.getErrors().size() + " validation errors were found";
    }

    public ValidationErrors getValidationErrors() {
        return validationErrors;
    }
}
