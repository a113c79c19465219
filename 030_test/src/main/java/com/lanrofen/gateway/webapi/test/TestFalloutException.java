package com.lanrofen.gateway.webapi.test;

import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.springframework.http.HttpStatus;

/**
 * Represents an exception that is in a fallout state which 
 * is a result of a client error 
 */
public class TestFalloutException extends AbstractFalloutException {

	private static final long serialVersionUID = 1L;

	public TestFalloutException() {
		// Status 400 and the message and hint are fixed. Each instance gets a newly created
		// transaction under category "category".
		super("Fallout exception", "Do something about this", HttpStatus.BAD_REQUEST.value(), WebApiTransaction.builder().withTransaction(Transaction.create("category")).build());
	}
	

}
