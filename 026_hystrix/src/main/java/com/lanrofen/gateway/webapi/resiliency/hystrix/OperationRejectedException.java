package com.lanrofen.gateway.webapi.resiliency.hystrix;

import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

/**
 * The exception used when a Hystrix HystrixCommand execution is rejected.
 */
public class OperationRejectedException extends AbstractFailureException {

    private static final long serialVersionUID = 1L;    
    private static final String USER_MESSAGE = 
        "The %s operation was rejected due to insufficient threads. " 
        + "Please retry your request at a later time. If the problem persists, " 
        + "please escalate the problem through the normal escalation process.";
           
    /**
     * Constructs a {@code OperationRejectedException} with the specified hystrix cause wrapper.
     * 
     * @param cause the cause for this exception
     * @param webApiTransaction the context for Web API transaction
     */
    public OperationRejectedException(Throwable cause, WebApiTransaction webApiTransaction) {
        // The status is fixed at 500, the same as a failure. Only the user message and the
        // exception type distinguish a rejection from a failure.
        super(null, cause, 500, webApiTransaction);
    }
    
    @Override
    public String getUserMessage() {
        // The transaction's category fills %s, so a transaction must be present when this is
        // called.
        return String.format(USER_MESSAGE, webApiTransaction.getTransaction().getCategory());
    }
}
