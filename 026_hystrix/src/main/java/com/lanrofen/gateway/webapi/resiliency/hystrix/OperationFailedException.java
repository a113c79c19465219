package com.lanrofen.gateway.webapi.resiliency.hystrix;

import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

/**
 * The exception used when a Hystrix HystrixCommand fails.
 */
public class OperationFailedException extends AbstractFailureException {

    private static final long serialVersionUID = 1L;
    private static final String USER_MESSAGE = 
        "The %s operation failed. Please retry your request at a later time. If the problem persists, " 
        + "please escalate the problem through the normal escalation process.";
    
    /**
     * Constructs a {@code OperationFailedException} with the specified hystrix cause wrapper.
     * 
     * @param cause the cause for this exception
     * @param webApiTransaction the context for Web API transaction
     */
    public OperationFailedException(Throwable cause, WebApiTransaction webApiTransaction) {
        // The status is fixed at 500. The user-facing text comes from getUserMessage, not from the
        // constructor.
        super(null, cause, 500, webApiTransaction);
    }
    
    @Override
    public String getUserMessage() {
        // The transaction's category fills %s, so a transaction must be present when this is
        // called.
        return String.format(USER_MESSAGE, webApiTransaction.getTransaction().getCategory());
    }
}
