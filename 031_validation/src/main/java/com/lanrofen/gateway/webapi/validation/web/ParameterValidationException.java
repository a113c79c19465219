package com.lanrofen.gateway.webapi.validation.web;

import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

/**
 * Thrown when a parameter in the query string fails a validation rule.
 * 
 * Leads to an HTTP error response code of 400 Bad Request.
 */
public class ParameterValidationException extends AbstractFalloutException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The parameter name is quoted in the message title. The explanation names the specific rule
	 * that failed, for example "Is required".
	 */
	public ParameterValidationException(String name, String explanation, WebApiTransaction webApiTransaction) {
		super("Invalid parameter '" + name + "'", explanation, 400, webApiTransaction);
	}
	
}
