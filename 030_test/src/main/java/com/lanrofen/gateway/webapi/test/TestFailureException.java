package com.lanrofen.gateway.webapi.test;

import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.springframework.http.HttpStatus;

/**
 * Represents an exception that is in a failure state which 
 * is a result of a server error 
 */
public class TestFailureException extends AbstractFailureException {

	private static final long serialVersionUID = 1L;

	public TestFailureException() {
		// Status 500 is fixed, and each construction creates its own transaction under category
		// "category", so tests can throw it without setup.
		super("Failure exception", "Try again in a bit", HttpStatus.INTERNAL_SERVER_ERROR.value(), 
				WebApiTransaction.builder().withTransaction(Transaction.create("category")).build());
	}
	

}
