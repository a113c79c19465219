/*
 * Failure that signals an HTTP 404 for a missing resource and carries a user message, a technical
 * detail or cause, and the owning transaction.
 */
package com.lanrofen.gateway.webapi.webmvc.exception;

import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.springframework.http.HttpStatus;

@SuppressWarnings("unused")
public class ResourceNotFoundException extends AbstractFalloutException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(final String userMessage, final String devopsMessage,
									 final WebApiTransaction webApiTransaction) {
		super(userMessage, devopsMessage, HttpStatus.NOT_FOUND.value(), webApiTransaction);
	}

	/**
	 * Cause-based variant; the status stays 404 whatever type the cause has.
	 */
	public ResourceNotFoundException(final String userMessage, final Throwable cause,
									 final WebApiTransaction webApiTransaction) {
		super(userMessage, cause, HttpStatus.NOT_FOUND.value(), webApiTransaction);
	}
}
