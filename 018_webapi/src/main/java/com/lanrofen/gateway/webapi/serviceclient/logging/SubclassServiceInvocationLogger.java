/*
 * Typed counterpart of AnnotatedServiceInvocationLogger. The logger and the request and response
 * CIM loggers are fixed at construction, not read from annotations. Cache-hit details come from
 * the ConcurrentRequestContext. Normal calls log at info and errors at warn, using the same
 * message texts and keys as the annotated variant.
 */
package com.lanrofen.gateway.webapi.serviceclient.logging;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.logging.CimLogger;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.ConcurrentRequestContext;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationResult;
import com.netflix.hystrix.HystrixInvokableInfo;

import java.io.Serializable;

import org.slf4j.Logger;

public class SubclassServiceInvocationLogger<I extends AbstractServiceInvocationRequest, O extends Serializable> {

    private static final String HZ_CACHE_ENTRY_KEY = "HzCacheEntry";

    private Logger logger;
    private CimLogger<I> requestCimLogger;
    private CimLogger<O> responseCimLogger;

    public SubclassServiceInvocationLogger(Logger logger, CimLogger<I> requestCimLogger, CimLogger<O> responseCimLogger) {
        this.logger = logger;
        this.requestCimLogger = requestCimLogger;
        this.responseCimLogger = responseCimLogger;
    }

    public void logRequest(I request, WebApiTransaction webApiTransaction) {
        LogMessageBuilder builder = new LogMessageBuilder(webApiTransaction)
            .text("Calling cross-network service");
        if (requestCimLogger != null) {
            // A null CIM logger leaves out the values, and a null key is passed, so the CIM logger
            // chooses how the values are labelled.
            requestCimLogger.format(builder, null, request);
        }
        logger.info(builder.build());
    }

    public void logResponse(ConcurrentRequestContext<I> concurrentRequestContext, O response, WebApiTransaction webApiTransaction) {
        LogMessageBuilder builder = new LogMessageBuilder(webApiTransaction)
            .text("Returned from cross-network service");
        logCacheHitIfThereWasOne(concurrentRequestContext, builder);

        if (responseCimLogger != null) {
            responseCimLogger.format(builder, null, response);
        }

        logger.info(builder.build());
    }

    private void logCacheHitIfThereWasOne(ConcurrentRequestContext<I> concurrentRequestContext, LogMessageBuilder builder) {
        // The context is dereferenced without a check, so every caller of the response and error
        // methods must pass a non-null context.
        if (concurrentRequestContext.isCacheHit()) {
            builder.datum(HZ_CACHE_ENTRY_KEY, concurrentRequestContext.getHitCacheEntry());
        }
    }

    public void logBadRequestException(ConcurrentRequestContext<I> concurrentRequestContext, String message, WebApiTransaction webApiTransaction) {
        LogMessageBuilder builder = new LogMessageBuilder(webApiTransaction).text(message);
        logCacheHitIfThereWasOne(concurrentRequestContext, builder);
        logger.warn(builder.build());
    }

    public void logRuntimeException(ConcurrentRequestContext<I> concurrentRequestContext, Throwable e, 
            WebApiTransaction webApiTransaction, HystrixInvokableInfo<ServiceInvocationResult<O>> hystrixInfo) {
        // A null hystrixInfo only skips the short-circuit line; the exception is still logged.
        if (hystrixInfo != null && hystrixInfo.isResponseShortCircuited()) {
            logHystrixShortCircuitInfo(logger, webApiTransaction, hystrixInfo);
        }
        Throwable exception = e;
        // Only the direct cause replaces the thrown exception, so for example a wrapper around a
        // timeout is logged under the timeout's class name and message.
        if (null != e.getCause()) {
            exception = e.getCause();
        }
        String errorMessage = exception.getClass().getSimpleName()  + " in invoked service: " + exception.getLocalizedMessage();
        LogMessageBuilder builder = new LogMessageBuilder(webApiTransaction).text(errorMessage);
        logCacheHitIfThereWasOne(concurrentRequestContext, builder);
        logger.warn(builder.build());
    }

    private void logHystrixShortCircuitInfo(Logger targetLogger, WebApiTransaction webApiTransaction, HystrixInvokableInfo<ServiceInvocationResult<O>> hystrixInfo) {
        // FORCE marks a breaker that was opened by configuration and logs no metrics; HEALTH adds
        // the command metrics that tripped it.
        if (hystrixInfo.getProperties().circuitBreakerForceOpen().get()) {
            targetLogger.warn(new LogMessageBuilder(webApiTransaction)
                .datum("HxBreakerOpened", "FORCE")
                .text("Breaker short circuited")
                .build());
        }
        else {
            targetLogger.warn(new LogMessageBuilder(webApiTransaction)
                .datum("HxBreakerOpened", "HEALTH")
                .hystrixMetrics(hystrixInfo.getMetrics())
                .text("Breaker short circuited")
                .build());
        }
    }

}
