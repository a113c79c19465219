/*
 * Exception for a REST invocation rejected because of the caller's input, thrown by
 * AbstractErrorHandler for 4xx responses.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.error;

import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.springframework.http.HttpStatus;

public class RestInvocationFalloutException extends AbstractFalloutException
{
    private static final long serialVersionUID = 1L;
    
    private static final String USER_MESSAGE = "The %s service cannot process your request due to incorrect input. Please correct your input and retry your request.";
    
    /**
     * statusCode must not be null; its numeric value, such as 400, goes to the superclass.
     */
    public RestInvocationFalloutException(String errorMessage, HttpStatus statusCode, WebApiTransaction webApiTransaction)
    {
        super(null, errorMessage, statusCode.value(), webApiTransaction);
    }
    
    @Override
    public String getUserMessage()
    {
        // Without a transaction the category reads UNKNOWN, giving "The UNKNOWN service cannot
        // process your request".
        String category = (webApiTransaction == null) ? "UNKNOWN" : webApiTransaction.getTransaction().getCategory();
        return String.format(USER_MESSAGE, category);
    }
}
