package com.lanrofen.gateway.webapi.resiliency.hystrix;

import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.netflix.hystrix.HystrixCommandMetrics;

/**
 * The exception used when a Hystrix HystrixCommand is short-circuited.
 */
public class OperationShortCircuitException extends AbstractFailureException {

    private static final long serialVersionUID = 1L;  
    private static final String USER_MESSAGE = 
        "The %s operation is not accepting requests because of an excessive failure rate. "
        + "Please retry your request at a later time. If the problem persists, "
        + "please escalate the problem through the normal escalation process.";
    
    /** 
     * Constructs a {@code OperationShortCircuitException} with the specified hystrix cause wrapper. 
     * 
     * @param cause the cause for this exception
     * @param webApiTransaction the context for Web API transaction
     * @param metrics the metrics of the short-circuited command
     * @param forcedOpen whether the circuit breaker was forced open
     */
    public OperationShortCircuitException(Throwable cause, 
                                          WebApiTransaction webApiTransaction, 
                                          HystrixCommandMetrics metrics, 
                                          Boolean forcedOpen) {
        // The status is fixed at 500. The breaker diagnostics below are written to the transaction
        // during construction.
        super(null, cause, 500, webApiTransaction);
            
        // Boolean.TRUE.equals treats a null flag as not forced. In that case the HEALTH branch
        // runs and metrics must be non-null.
        if (Boolean.TRUE.equals(forcedOpen)) {
            // Metrics are only gathered when the breaker opened because of its health.
            webApiTransaction.addDatum("HxBreakerOpened", "FORCE");

        } else {
            webApiTransaction.addDatum("HxBreakerOpened", "HEALTH");
            // Each getHealthCounts() call reads the current snapshot. That snapshot is refreshed
            // on the 500 ms health interval, so these values can lag slightly and may come from
            // different snapshots.
            webApiTransaction.addDatum("HxTotalRequests", metrics.getHealthCounts().getTotalRequests());
            webApiTransaction.addDatum("HxErrorCount", metrics.getHealthCounts().getErrorCount());
            webApiTransaction.addDatum("HxErrorPercentage", metrics.getHealthCounts().getErrorPercentage());
            webApiTransaction.addDatum("HxTotalTimeMean", metrics.getTotalTimeMean());
            webApiTransaction.addDatum("HxExecutionTimeMean", metrics.getExecutionTimeMean());                
            webApiTransaction.addDatum("HxRollingMaxConcurrentExecutions", metrics.getRollingMaxConcurrentExecutions());                
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUserMessage() {
        return String.format(USER_MESSAGE, webApiTransaction.getTransaction().getCategory());
    }
}
