/*
 * Writes the log lines around a call made through a ServiceInvocationClient: before the call,
 * after a success, on a bad request and on any other failure. Request and response values appear
 * only where the client's method carries LogValues annotations, on its first parameter for the
 * request and on the method itself for the response. Each annotation gets a new CimLogger from the
 * factory. Lines go to the client's own logger, at info for normal calls and at warn for errors,
 * and a cache hit adds the hit entry under HzCacheEntry.
 */
package com.lanrofen.gateway.webapi.serviceclient.logging;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.logging.CimLogger;
import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.lanrofen.gateway.webapi.logging.LogValues;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationClient;
import com.netflix.hystrix.HystrixInvokableInfo;

import java.lang.annotation.Annotation;

import org.slf4j.Logger;

public class AnnotatedServiceInvocationLogger {

    private static final String HZ_CACHE_ENTRY_KEY = "HzCacheEntry";
    /**
     * Request values are looked up only on the first parameter's annotations; other parameters are
     * never logged.
     */
    private static final int REQUEST_ARG_INDEX = 0;

    private CimLoggerFactory cimLoggerFactory;

    public AnnotatedServiceInvocationLogger(CimLoggerFactory cimLoggerFactory) {
        this.cimLoggerFactory = cimLoggerFactory;
    }

    public void logRequest(ServiceInvocationClient serviceInvocationClient, WebApiTransaction webApiTransaction) {
        LogMessageBuilder builder = new LogMessageBuilder(webApiTransaction)
            .text("Calling cross-network service");
        logRequestArgumentValues(serviceInvocationClient, builder);
        serviceInvocationClient.getLogger().info(builder.build());
    }

    protected void logRequestArgumentValues(ServiceInvocationClient serviceInvocationClient, LogMessageBuilder builder) {
        // A client without a method logs the plain text only. A method with a method but no
        // parameters would fail on the index lookup below.
        if (serviceInvocationClient.getMethod() != null) {
            for (Annotation annotation : serviceInvocationClient.getMethod().getParameterAnnotations()[REQUEST_ARG_INDEX]) {
                // Several LogValues annotations on the parameter each format the same request
                // object under their own key.
                if (annotation instanceof LogValues) {
                    LogValues logValues = (LogValues) annotation;
                    CimLogger cimLogger = cimLoggerFactory.createCimLogger(logValues);
                    cimLogger.format(builder, logValues.key(), serviceInvocationClient.getServiceInvocationRequest());
                }
            }
        }
    }

    public <R> void logResponse(ServiceInvocationClient serviceInvocationClient, R response, WebApiTransaction webApiTransaction) {
        LogMessageBuilder builder = new LogMessageBuilder(webApiTransaction)
            .text("Returned from cross-network service");
        logCacheHitIfThereWasOne(serviceInvocationClient, builder);
        logResponseValues(serviceInvocationClient, builder, response);
        serviceInvocationClient.getLogger().info(builder.build());
    }

    private void logCacheHitIfThereWasOne(ServiceInvocationClient serviceInvocationClient, LogMessageBuilder builder) {
        if (serviceInvocationClient.isCacheHit()) {
            builder.datum(HZ_CACHE_ENTRY_KEY, serviceInvocationClient.getHitCacheEntry());
        }
    }

    protected <R> void logResponseValues(ServiceInvocationClient serviceInvocationClient, LogMessageBuilder builder, R response) {
        if (serviceInvocationClient.getMethod() != null) {
            // Only an annotation declared directly on this method is read, not one inherited from
            // an overridden method.
            LogValues logValues = serviceInvocationClient.getMethod().getDeclaredAnnotation(LogValues.class);
            if (logValues != null) {
                CimLogger cimLogger = cimLoggerFactory.createCimLogger(logValues);
                cimLogger.format(builder, logValues.key(), response);
            }
        }
    }

    /**
     * Logged at warn with the caller's message as the text, and with no request or response
     * values.
     */
    public void logBadRequestException(ServiceInvocationClient serviceInvocationClient, String message, WebApiTransaction webApiTransaction) {
        LogMessageBuilder builder = new LogMessageBuilder(webApiTransaction).text(message);
        logCacheHitIfThereWasOne(serviceInvocationClient, builder);
        serviceInvocationClient.getLogger().warn(builder.build());
    }

    public <R> void logRuntimeException(ServiceInvocationClient serviceInvocationClient, Throwable e, WebApiTransaction webApiTransaction, HystrixInvokableInfo<R> hystrixInfo) {
        // A short circuit produces its own warn line first, followed by the exception line below.
        if (hystrixInfo != null && hystrixInfo.isResponseShortCircuited()) {
            logHystrixShortCircuitInfo(serviceInvocationClient.getLogger(), webApiTransaction, hystrixInfo);
        }
        Throwable exception = e;
        // Unwraps just one level. A wrapper exception around an IOException logs "IOException in
        // invoked service: …", and deeper causes are not followed.
        if (null != e.getCause()) {
            exception = e.getCause();
        }
        LogMessageBuilder builder = new LogMessageBuilder(webApiTransaction)
            .text(exception.getClass().getSimpleName() + " in invoked service: " + exception.getLocalizedMessage());
        logCacheHitIfThereWasOne(serviceInvocationClient, builder);
        serviceInvocationClient.getLogger().warn(builder.build());
    }

    private <R> void logHystrixShortCircuitInfo(Logger targetLogger, WebApiTransaction webApiTransaction, HystrixInvokableInfo<R> hystrixInfo) {
        // A forced-open breaker is tagged FORCE with no metrics. Any other short circuit is tagged
        // HEALTH and carries the command's metrics, which explain why the breaker tripped.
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
