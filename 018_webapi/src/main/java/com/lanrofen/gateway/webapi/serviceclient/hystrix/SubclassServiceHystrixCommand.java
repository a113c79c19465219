/*
 * Runs one service call as a Hystrix command and yields a ServiceInvocationResult holding either
 * the response or an exception, instead of throwing to the caller. run logs the request, calls
 * through SubclassServiceInvoker and marks the child transaction successful. Bad-request,
 * not-found, dirty-transaction and validation exceptions become fallout results inside run, so
 * Hystrix treats them as successful executions. Any other exception escapes run, and Hystrix then
 * calls getFallback, which sorts the failure into not implemented, timed out, short-circuited,
 * rejected or generic and marks the transaction failed. The category in each result is the command
 * key name.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.exception.BadRequestException;
import com.lanrofen.gateway.webapi.exception.DirtyTransactionException;
import com.lanrofen.gateway.webapi.exception.NotImplementedException;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.exception.ServiceInvocationException;
import com.lanrofen.gateway.webapi.exception.ServiceInvocationTimeoutException;
import com.lanrofen.gateway.webapi.exception.ValidationException;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.ConcurrentRequestContext;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationResult;
import com.lanrofen.gateway.webapi.serviceclient.SubclassServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.logging.SubclassServiceInvocationLogger;
import com.netflix.hystrix.HystrixCommand;

import java.io.Serializable;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpServerErrorException;

class SubclassServiceHystrixCommand<I extends AbstractServiceInvocationRequest, O extends Serializable>
        extends HystrixCommand<ServiceInvocationResult<O>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubclassServiceHystrixCommand.class);

    /**
     * The child transaction created by the owning context; each outcome marks it successful,
     * fallout or failed.
     */
    private final WebApiTransaction webApiTransaction;
    private final SubclassServiceInvocationLogger<I, O> serviceInvocationLogger;
    private final ConcurrentRequestContext<I> concurrentRequestContext;
    private final SubclassServiceInvoker serviceInvoker;
    private final Supplier<O> serviceInvocation;

    public SubclassServiceHystrixCommand(Setter setter, WebApiTransaction webApiTransaction,
            SubclassServiceInvocationLogger<I, O> serviceInvocationLogger, ConcurrentRequestContext<I> concurrentRequestContext,
            SubclassServiceInvoker serviceInvoker, Supplier<O> serviceInvocation) {

        super(setter);
        this.webApiTransaction = webApiTransaction;
        this.serviceInvocationLogger = serviceInvocationLogger;
        this.concurrentRequestContext = concurrentRequestContext;
        this.serviceInvoker = serviceInvoker;
        this.serviceInvocation = serviceInvocation;
    }

    @Override
    protected ServiceInvocationResult<O> run() throws Exception {

        // The Setter's command key therefore decides the category shown in results and debug logs.
        String category = getCommandKey().name();
        // The request is logged before the call, so it appears in the log even when the call
        // fails.
        serviceInvocationLogger.logRequest(concurrentRequestContext.getServiceInvocationRequest(), webApiTransaction);

        try {
            // The invoker receives the request context and a callback that runs the Supplier.
            O response = serviceInvoker.invoke(concurrentRequestContext, this::invokeService);
            // Reached only when invoke returns normally.
            recordSuccess(response);
            return new ServiceInvocationResult<>(category, response);
        }
        catch (BadRequestException e) {
            return createBadRequestResult(e, category);
        }
        catch (ResourceNotFoundException e) {
            return createResourceNotFoundResult(e, category);
        }
        catch (DirtyTransactionException e) {
            return createDirtyTransactionResult(e, category);
        }
        catch (ValidationException e) {
            return createFailedValidationResult(e, category);
        }
    }

    /**
     * Unchecked exceptions are rethrown unchanged so getFallback can inspect them; anything else,
     * including an Error, is wrapped in a RuntimeException.
     */
    private O invokeService() {
        try {
            return serviceInvocation.get();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected ServiceInvocationResult<O> getFallback() {

        // The exception behind the fallback, whether it came from the call or from Hystrix itself.
        Throwable exception = getExecutionException();
        String category = getCommandKey().name();

        // Order matters here. An HTTP 501 from the service is also an execution failure, so it is
        // checked first: an HttpServerErrorException with NOT_IMPLEMENTED becomes a
        // NotImplementedException result rather than a generic one. The remaining checks use
        // Hystrix's own timeout, short-circuit and rejection flags.
        if (isNotImplemented(exception)) {
            return createNotImplementedResult(exception, category);
        }

        if (isResponseTimedOut()) {
            return createTimeoutResult(exception, category);
        }

        if (isResponseShortCircuited()) {
            return createShortCircuitResult(exception, category);
        }

        if (isResponseRejected()) {
            return createRejectedResult(exception, category);
        }

        // Everything else, such as an exception thrown by the call itself, ends here.
        return createFailedExecutionResult(exception, category);
    }

    /**
     * The four fallout builders mark the transaction as fallout rather than failure and log a
     * fixed message. Each casts to the type its catch clause in run matched, so the cast cannot
     * fail for those callers.
     */
    private ServiceInvocationResult<O> createResourceNotFoundResult(Throwable exception, String category) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} failed because it could not find resource item", category);
        }

        recordFallout("Expected resource not found by invoked service");

        return new ServiceInvocationResult<>(category, (ResourceNotFoundException) exception);
    }

    private ServiceInvocationResult<O> createBadRequestResult(Throwable exception, String category) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} failed because the request was invalid", category);
        }

        recordFallout("Request for invoked service was not valid");

        return new ServiceInvocationResult<>(category, (BadRequestException) exception);
    }

    private ServiceInvocationResult<O> createDirtyTransactionResult(Throwable exception, String category) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} left a transaction in a dirty state", category);
        }

        recordFallout("Invoked service left a transaction in a dirty state");

        return new ServiceInvocationResult<>(category, (DirtyTransactionException) exception);
    }

    private ServiceInvocationResult<O> createFailedValidationResult(Throwable exception, String category) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} failed with input validation errors", category);
        }

        recordFallout("Input validation errors detected by invoked service");

        return new ServiceInvocationResult<>(category, (ValidationException) exception);
    }

    /**
     * Other 5xx statuses fall through to the later checks.
     */
    private boolean isNotImplemented(Throwable exception) {
        return exception instanceof HttpServerErrorException
                && HttpStatus.NOT_IMPLEMENTED.equals(((HttpServerErrorException) exception).getStatusCode());
    }

    private ServiceInvocationResult<O> createNotImplementedResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service " + category + " failed because that service has not been implemented");
        }
        recordFailure(exception);
        return new ServiceInvocationResult<>(category, NotImplementedException.fromCategory(category, exception));
    }

    private ServiceInvocationResult<O> createTimeoutResult(Throwable exception, String category) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} timed out", category);
        }

        recordFailure(exception);

        return new ServiceInvocationResult<>(category, ServiceInvocationTimeoutException.fromCategory(category, exception));
    }

    /**
     * Short-circuit and rejection both map to a plain ServiceInvocationException; only timeouts
     * get their own type.
     */
    private ServiceInvocationResult<O> createShortCircuitResult(Throwable exception, String category) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} short-circuited", category);
        }

        recordFailure(exception);

        return new ServiceInvocationResult<>(category, ServiceInvocationException.fromCategory(category, exception));
    }

    private ServiceInvocationResult<O> createRejectedResult(Throwable exception, String category) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} was rejected due to insufficient threads", category);
        }

        recordFailure(exception);

        return new ServiceInvocationResult<>(category, ServiceInvocationException.fromCategory(category, exception));
    }

    private ServiceInvocationResult<O> createFailedExecutionResult(Throwable exception, String category) {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} failed", category);
        }

        recordFailure(exception);

        // An exception that is already a ServiceInvocationTimeoutException or
        // ServiceInvocationException is passed on as it is, which avoids a second wrap. Anything
        // else is wrapped with the category: for example, an IllegalArgumentException from the
        // call becomes ServiceInvocationException.fromCategory(category, e).
        RuntimeException invocationException = null;

        if (exception instanceof ServiceInvocationTimeoutException) {
            invocationException = (ServiceInvocationTimeoutException) exception;
        }
        else if (exception instanceof ServiceInvocationException) {
            invocationException = (ServiceInvocationException) exception;
        }
        else {
            invocationException = ServiceInvocationException.fromCategory(category, exception);
        }

        return new ServiceInvocationResult<>(category, invocationException);
    }

    /**
     * Each of the three outcome recorders sets the transaction state before logging, and
     * recordFailure also hands this command to the logger.
     */
    private void recordSuccess(O response) {
        webApiTransaction.markSuccessful();
        serviceInvocationLogger.logResponse(concurrentRequestContext, response, webApiTransaction);
    }

    private void recordFallout(String message) {
        webApiTransaction.markFallout();
        serviceInvocationLogger.logBadRequestException(concurrentRequestContext, message, webApiTransaction);
    }

    private void recordFailure(Throwable exception) {
        webApiTransaction.markFailure();
        serviceInvocationLogger.logRuntimeException(concurrentRequestContext, exception, webApiTransaction, this);
    }
}
