/*
 * Carries the schema errors gathered by RepresentationValidator, with the request's transaction,
 * to AbstractValidationException; EndpointOptions.validateRepresentation throws it only when at
 * least one error was recorded.
 */
package com.lanrofen.gateway.webapi.validation.web;

import com.lanrofen.gateway.webapi.core.exception.AbstractValidationException;
import com.lanrofen.gateway.webapi.core.exception.ValidationErrors;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

/**
 * Thrown when a representation fails validation against its schema.
 */
public class RepresentationValidationException extends AbstractValidationException {

	private static final long serialVersionUID = 1L;

    public RepresentationValidationException(ValidationErrors validationErrors, WebApiTransaction webApiTransaction) {
    	super(validationErrors, webApiTransaction);
    }
}
