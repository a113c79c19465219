/*
 * Exception for a failed REST invocation, thrown by AbstractErrorHandler for 5xx responses and
 * carrying the response's numeric status.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.error;

import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.springframework.http.HttpStatus;

public class RestInvocationFailureException extends AbstractFailureException
{
    private static final long serialVersionUID = 1L;
    
    private static final String USER_MESSAGE = "The %s service is having an issue processing your request. "
            + "Please retry your request at a later time. If the problem persists, "
            + "please escalate the problem through the normal escalation process.";
    
    /**
     * statusCode must not be null, since its numeric value, such as 503, is passed to the
     * superclass.
     */
    public RestInvocationFailureException(String errorMessage, HttpStatus statusCode, WebApiTransaction webApiTransaction)
    {
        super(null, errorMessage, statusCode.value(), webApiTransaction);
    }
    
    @Override
    public String getUserMessage()
    {
        // Falls back to UNKNOWN without a transaction; with a category of Billing, the message
        // begins "The Billing service is having an issue".
        String category = (webApiTransaction == null) ? "UNKNOWN" : webApiTransaction.getTransaction().getCategory();
        return String.format(USER_MESSAGE, category);
    }
}
