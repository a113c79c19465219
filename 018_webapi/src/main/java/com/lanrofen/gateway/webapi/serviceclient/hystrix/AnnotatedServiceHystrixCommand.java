/*
 * Hystrix command that runs one annotated service call. run logs the request and passes
 * invokeService to the invoker. It turns a success, or one of four expected business exceptions,
 * into a ServiceInvocationResult and marks the shared WebApiTransaction. Any other exception
 * escapes run, so Hystrix calls getFallback, which classifies the failure as not implemented,
 * timed out, short-circuited, rejected or a general failure and wraps it in a result as well. Each
 * outcome marks the transaction successful, fallout or failure and logs through the invocation
 * logger.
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
import com.lanrofen.gateway.webapi.serviceclient.AnnotatedServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationClient;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationResult;
import com.lanrofen.gateway.webapi.serviceclient.logging.AnnotatedServiceInvocationLogger;
import com.netflix.hystrix.HystrixCommand;

import java.io.Serializable;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpServerErrorException;

class AnnotatedServiceHystrixCommand<R extends Serializable> extends HystrixCommand<ServiceInvocationResult<R>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnnotatedServiceHystrixCommand.class);

    private final WebApiTransaction webApiTransaction;

    private final AnnotatedServiceInvocationLogger serviceInvocationLogger;
    private final ServiceInvocationClient serviceInvocationClient;
    private final AnnotatedServiceInvoker serviceInvoker;
    /**
     * The actual downstream call, executed once per command run through invokeService.
     */
    private final Supplier<R> serviceInvocation;

    public AnnotatedServiceHystrixCommand(Setter setter, WebApiTransaction webApiTransaction,
                                          AnnotatedServiceInvocationLogger serviceInvocationLogger,
                                          ServiceInvocationClient serviceInvocationClient,
                                          AnnotatedServiceInvoker serviceInvoker,
                                          Supplier<R> serviceInvocation) {
        // The Hystrix setter holds the command's keys and properties, which decide when Hystrix
        // times out, short-circuits or rejects and so calls getFallback.
        super(setter);
        this.webApiTransaction = webApiTransaction;

        this.serviceInvocationLogger = serviceInvocationLogger;
        this.serviceInvocationClient = serviceInvocationClient;
        this.serviceInvoker = serviceInvoker;
        this.serviceInvocation = serviceInvocation;
    }

    @Override
    protected ServiceInvocationResult<R> run() throws Exception {
        String category = serviceInvocationClient.getCategory();

        // The request is logged before the call, so it is recorded even when the call fails or
        // times out.
        serviceInvocationLogger.logRequest(serviceInvocationClient, webApiTransaction);

        try {
            // The invoker gets invokeService rather than the raw supplier, so the result is built
            // inside whatever the invoker wraps around the call; with SimpleServiceInvoker that is
            // a direct call on this thread.
            ServiceInvocationResult<R> result = serviceInvoker.invoke(serviceInvocationClient, this::invokeService);
            // Only a normal return marks the transaction successful.
            recordSuccess(result.getResponse());
            return result;
        } catch (BadRequestException e) {
            return createBadRequestResult(e, category);
        } catch (ResourceNotFoundException e) {
            return createResourceNotFoundResult(e, category);
        } catch (DirtyTransactionException e) {
            return createDirtyTransactionResult(e, category);
        } catch (ValidationException e) {
            return createFailedValidationResult(e, category);
        }
    }

    /**
     * Runtime exceptions pass through unchanged so the catch blocks in run can match their type.
     * Any other throwable, including an Error, is wrapped in a RuntimeException, which then goes
     * to getFallback.
     */
    private ServiceInvocationResult<R> invokeService() {
        try {
            R response = serviceInvocation.get();
            return new ServiceInvocationResult<R>(serviceInvocationClient.getCategory(), response);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected ServiceInvocationResult<R> getFallback() {
        Throwable exception = getExecutionException();
        String category = serviceInvocationClient.getCategory();

        // The 501 test inspects the exception itself, while the next three read Hystrix's
        // execution state; anything unmatched is a general failure.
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

        return createFailedExecutionResult(exception, category);
    }

    /**
     * Each of the four business-exception builders is called only from the matching catch in run,
     * so the cast keeps the original exception unchanged in the result.
     */
    private ServiceInvocationResult<R> createResourceNotFoundResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} failed because it could not find resource item", category);
        }
        recordFallout("Expected resource not found by invoked service");
        return new ServiceInvocationResult<R>(category, (ResourceNotFoundException) exception);
    }

    private ServiceInvocationResult<R> createBadRequestResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} failed because the request was invalid", category);
        }
        recordFallout("Request for invoked service was not valid");
        return new ServiceInvocationResult<R>(category, (BadRequestException) exception);
    }

    private ServiceInvocationResult<R> createDirtyTransactionResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} left a transaction in a dirty state", category);
        }
        recordFallout("Invoked service left a transaction in a dirty state");
        return new ServiceInvocationResult<R>(category, (DirtyTransactionException) exception);
    }

    private ServiceInvocationResult<R> createFailedValidationResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} failed with input validation errors", category);
        }
        recordFallout("Input validation errors detected by invoked service");
        return new ServiceInvocationResult<R>(category, (ValidationException) exception);
    }

    /**
     * True only for Spring's HttpServerErrorException with status 501; other 5xx statuses fall
     * through to the later checks.
     */
    private boolean isNotImplemented(Throwable exception) {
        return exception instanceof HttpServerErrorException
                        && HttpStatus.NOT_IMPLEMENTED.equals(((HttpServerErrorException) exception).getStatusCode());
    }

    private ServiceInvocationResult<R> createNotImplementedResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service " + category
                            + " failed because that service has not been implemented");
        }
        recordFailure(exception);
        return new ServiceInvocationResult<R>(category,
                        NotImplementedException.fromCategory(category, exception));
    }

    private ServiceInvocationResult<R> createTimeoutResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} timed out", category);
        }
        recordFailure(exception);
        return new ServiceInvocationResult<R>(category,
                        ServiceInvocationTimeoutException.fromCategory(category, exception));
    }

    /**
     * Short-circuit and rejection both produce a generic ServiceInvocationException; only a
     * timeout gets its own exception type.
     */
    private ServiceInvocationResult<R> createShortCircuitResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} short-circuited", category);
        }
        recordFailure(exception);
        return new ServiceInvocationResult<R>(category,
                        ServiceInvocationException.fromCategory(category, exception));
    }

    private ServiceInvocationResult<R> createRejectedResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} was rejected due to insufficient threads", category);
        }
        recordFailure(exception);
        return new ServiceInvocationResult<R>(category,
                        ServiceInvocationException.fromCategory(category, exception));
    }

    private ServiceInvocationResult<R> createFailedExecutionResult(Throwable exception, String category) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("An invocation of service {} failed", category);
        }
        recordFailure(exception);
        RuntimeException invocationException = null;
        // A ServiceInvocationTimeoutException or ServiceInvocationException thrown by the call is
        // kept as is, so its own category and status survive. Anything else, for example a
        // throwable wrapped by invokeService, is wrapped by fromCategory with this command's
        // category.
        if (exception instanceof ServiceInvocationTimeoutException) {
            invocationException = (ServiceInvocationTimeoutException) exception;
        } else if (exception instanceof ServiceInvocationException) {
            invocationException = (ServiceInvocationException) exception;
        } else {
            invocationException = ServiceInvocationException.fromCategory(category, exception);
        }

        return new ServiceInvocationResult<R>(category,
                        invocationException);
    }

    /**
     * Marks the transaction before logging, so the log call sees it already marked successful.
     */
    private void recordSuccess(R response) {
        webApiTransaction.markSuccessful();
        serviceInvocationLogger.logResponse(serviceInvocationClient, response, webApiTransaction);
    }

    /**
     * Used for all four business exceptions, so each is logged through logBadRequestException with
     * its own fixed message, not only bad requests.
     */
    private void recordFallout(String message) {
        webApiTransaction.markFallout();
        serviceInvocationLogger.logBadRequestException(serviceInvocationClient, message, webApiTransaction);
    }

    /**
     * The logger also receives this command itself, along with the exception and transaction.
     */
    private void recordFailure(Throwable exception) {
        webApiTransaction.markFailure();
        serviceInvocationLogger.logRuntimeException(serviceInvocationClient, exception, webApiTransaction, this);
    }

}
