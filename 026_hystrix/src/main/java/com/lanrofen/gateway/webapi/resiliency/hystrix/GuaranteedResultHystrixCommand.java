package com.lanrofen.gateway.webapi.resiliency.hystrix;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.netflix.hystrix.HystrixCommand;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of HystrixCommand which differs from a simple HystrixCommand in that it wraps the response of the
 * primary task's execution in a Result and returns the wrapped value. This approach allows for differentiation between
 * a failure caused by the downstream application and that of an internal failure of the Web API. Additionally, it also
 * allows for using some of the 'fail fast' Hystrix features, namely the timeout circuit breaker, without having to
 * immediately re-throw the captured exception and lose access to any collected transaction data. In this way, it is
 * possible to include any available data related to the transaction in the event that an exception pathway is used.
 *
 * @param <I> The command target's input type
 * @param <O> The command target's output type
 */
class GuaranteedResultHystrixCommand<I, O> extends HystrixCommand<Result<O>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GuaranteedResultHystrixCommand.class);

    private final Function<I, O> target;
    private final Function<I, Result<O>> fallback;
    private final I request;
    private final WebApiTransaction webApiTransaction;

    /**
     * Constructs a {@code GuaranteedResultHystrixCommand} using the specified settings.
     * 
     * @param setter            the configuration options for the command
     * @param target            the primary task to be executed
     * @param fallback          a function used as a fallback in the event of unsuccessful execution of the primary task
     * @param request           the target's input, if any
     * @param webApiTransaction the transaction contextual data created by the initiating handler
     */
    GuaranteedResultHystrixCommand(Setter setter,
                                   Function<I, O> target,
                                   Function<I, Result<O>> fallback,
                                   I request,
                                   WebApiTransaction webApiTransaction) {
        super(setter);
        this.target = target;
        this.fallback = fallback;
        this.request = request;
        this.webApiTransaction = webApiTransaction;
    }

    @Override
    protected Result<O> run() throws Exception {
        // AbstractFalloutException is returned as a value rather than thrown. Hystrix therefore
        // sees a success: it doesn't count toward the error percentage and doesn't invoke
        // getFallback. Any other exception propagates, is counted as a failure, and leads to
        // getFallback.
        try {
            return new Result<>(target.apply(request));

        } catch (AbstractFalloutException e) {
            return new Result<>(e);
        }
    }

    /**
     * Returns an appropriate result in the case where the primary task has failed. In the event that this command
     * has a fallback function registered, and if the fallback itself fails, the natural pathway will be to use the
     * exception that is thrown, namely HystrixRuntimeException.
     * 
     * @return an appropriate result in the case where the primary task has failed
     */
    @Override
    protected Result<O> getFallback() {
        // A registered fallback takes precedence over the timeout, short-circuit and rejection
        // classification below. If the fallback throws, execute() raises HystrixRuntimeException.
        if (fallback != null) {
            webApiTransaction.addDatum("HxFallbackFunctionInvoked", true);
            return fallback.apply(request);        
        }
        
        // For timeouts and rejections this is the Hystrix-side exception, not something thrown by
        // the target.
        Throwable exception = getExecutionException();
        String commandName = getCommandKey().name();

        // Timeout is checked first. The last branch handles exceptions thrown by run() itself.
        if (isResponseTimedOut()) {
            return createTimeoutResult(exception, commandName);

        } else if (isResponseShortCircuited()) {
            return createShortCircuitResult(exception, commandName);

        } else if (isResponseRejected()) {
            return createRejectedResult(exception, commandName);
            
        } else {
            return createFailedExecutionResult(exception, commandName);
        }
    }
        
   private Result<O> createTimeoutResult(Throwable exception, String commandName) {
       if (LOGGER.isDebugEnabled()) {
           LOGGER.debug("An invocation of {} timed out", commandName);
       }
       return new Result<>(new OperationTimeoutException(exception, webApiTransaction));
   }
        
    private Result<O> createShortCircuitResult(Throwable exception, String commandName) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of {} short-circuited", commandName);
        }
        // The live forceOpen value lets the exception tell a forced-open breaker from one tripped
        // by error rate.
        return new Result<>(new OperationShortCircuitException(exception, 
                                                               webApiTransaction, 
                                                               getMetrics(), 
                                                               getProperties().circuitBreakerForceOpen().get()));
    }
    
    private Result<O> createRejectedResult(Throwable exception, String commandName) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of {} was rejected due to insufficient threads", commandName);
        }
        return new Result<>(new OperationRejectedException(exception, webApiTransaction));
    }

    private Result<O> createFailedExecutionResult(Throwable exception, String commandName) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of {} failed", commandName);
        }
        
        // A failure exception thrown by the target passes through unchanged, keeping its own
        // status and message. Anything else is wrapped as a generic 500 failure.
        if (exception instanceof AbstractFailureException) {
            return new Result<O>((AbstractFailureException) exception);
            
        } else {
            return new Result<>(new OperationFailedException(exception, webApiTransaction));
        }
    }
}
