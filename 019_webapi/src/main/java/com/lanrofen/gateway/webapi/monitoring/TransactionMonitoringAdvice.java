/*
 * Wraps annotated gateway methods whose last argument is a WebApiTransaction. It creates a child
 * transaction from the annotation's category and logs the request. It then calls the method with
 * the child in place of the original transaction, and records an outcome counter plus a
 * response-time timer named after the child's category. On success it logs the response.
 * Validation errors count as fallouts and any other throwable as a failure, and both are logged
 * and rethrown.
 */
package com.lanrofen.gateway.webapi.monitoring;

import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.exception.ValidationException;
import com.lanrofen.gateway.webapi.logging.CimLogger;
import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.lanrofen.gateway.webapi.logging.LogValues;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.micrometer.core.instrument.MeterRegistry;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class TransactionMonitoringAdvice {

    /**
     * Appended to the transaction category to form meter names; category orders gives
     * orders.successes and orders.responseTime.
     */
    static final String SUCCESS_METRIC_SUFFIX = ".successes";
    static final String FALLOUT_METRIC_SUFFIX = ".fallouts";
    static final String FAILURE_METRIC_SUFFIX = ".failures";
    static final String RESPONSE_TIME_METRIC_SUFFIX = ".responseTime";
    private static Logger logger = LoggerFactory.getLogger(TransactionMonitoringAdvice.class);

    private MeterRegistry meterRegistry;
    private CimLoggerFactory cimLoggerFactory;

    public TransactionMonitoringAdvice(MeterRegistry meterRegistry, CimLoggerFactory cimLoggerFactory) {
        this.meterRegistry = meterRegistry;
        this.cimLoggerFactory = cimLoggerFactory;
    }

    /**
     * Matches any method in any package under com.lanrofen.gateway; the around advice narrows this
     * further.
     */
    @Pointcut("execution(* com.lanrofen.gateway..*.*(..))")
    public void gatewayTransaction() {
    }

    /**
     * args(..,webApiTransaction) binds only the final argument, so only methods whose last
     * argument is a WebApiTransaction are wrapped.
     */
    @Around("gatewayTransaction() && args(..,webApiTransaction) && @annotation(monitorTransactionProperties)")
    public Object wrapGatewayTransaction(ProceedingJoinPoint joinPoint,
                                          WebApiTransaction webApiTransaction,
                                          MonitorTransaction monitorTransactionProperties) throws Throwable {

        WebApiTransaction childTransaction = webApiTransaction.createChild(monitorTransactionProperties.category());
        Method method = ((MethodSignature) joinPoint.getStaticPart().getSignature()).getMethod();
        // The same map is reused by the response and exception logs, so all entries for this call
        // show the same plain arguments.
        Map<String, Object> parametersByName = logRequest(joinPoint.getArgs(), method, monitorTransactionProperties.parameterNames(), childTransaction);

        Object returnValue = null;
        try {
            // Passing a new argument array swaps the trailing transaction for the child, so a
            // nested monitored call becomes a grandchild.
            Object[] args = buildArgsWithChildTransaction(joinPoint.getArgs(), childTransaction);
            returnValue = joinPoint.proceed(args);
            childTransaction.markSuccessful();
            updateMetrics(childTransaction.getTransaction(), SUCCESS_METRIC_SUFFIX);
            logResponse(returnValue, method, parametersByName, childTransaction);
        } catch (ValidationException e) {
            childTransaction.markFallout();
            updateMetrics(childTransaction.getTransaction(), FALLOUT_METRIC_SUFFIX);
            logExceptionAndRethrow(parametersByName, childTransaction, e);
        } catch (Throwable e) {
            childTransaction.markFailure();
            updateMetrics(childTransaction.getTransaction(), FAILURE_METRIC_SUFFIX);
            logExceptionAndRethrow(parametersByName, childTransaction, e);
        }

        // Reached only when proceed returned normally, since both catch paths rethrow.
        return returnValue;
    }

    private Map<String, Object> logRequest(Object[] joinPointArgs, Method method, String[] requestedParameterNames, WebApiTransaction childTransaction) {
        LogMessageBuilder requestMessageBuilder = new LogMessageBuilder(childTransaction);

        Parameter[] parameters = method.getParameters();
        Annotation[][] allParameterAnnotations = method.getParameterAnnotations();

        Map<String, Object> parametersByName = new HashMap<>();
        // Stops before the last argument, the transaction, which is never logged; each other
        // argument goes either to its LogValues formatter or into the name map.
        for (int argIndex = 0; argIndex < joinPointArgs.length - 1; argIndex++) {
            LogValues logValuesProperties = logValuesAnnotation(allParameterAnnotations[argIndex]);
            if (logValuesProperties != null) {
                CimLogger cimLogger = cimLoggerFactory.createCimLogger(logValuesProperties);
                cimLogger.format(requestMessageBuilder, logValuesProperties.key(), joinPointArgs[argIndex]);
            } else {
                // Names match by position across all arguments, including ones handled by
                // LogValues; with parameterNames {"id"}, index 0 is logged as id and index 1 under
                // its reflected name.
                String parameterName = requestedParameterNames.length > argIndex ?
                        requestedParameterNames[argIndex] : parameters[argIndex].getName();
                parametersByName.put(parameterName, joinPointArgs[argIndex]);
            }
        }

        // Only arguments without LogValues go into the message data; the others appear only
        // through their formatter.
        requestMessageBuilder.data(parametersByName);
        logger.info(requestMessageBuilder.text("Entering monitored transaction").build());
        return parametersByName;
    }

    /**
     * Returns the first LogValues among a parameter's annotations, or null when it has none.
     */
    private LogValues logValuesAnnotation(Annotation[] parameterAnnotation) {
        for (Annotation annotation : parameterAnnotation) {
            if (annotation instanceof LogValues) {
                return (LogValues) annotation;
            }
        }
        return null;
    }

    private Object[] buildArgsWithChildTransaction(Object[] joinPointArgs, WebApiTransaction childTransaction) {
        Object[] args = new Object[joinPointArgs.length];
        // Copies all but the last argument, then puts the child in the last slot; a method whose
        // only argument is the transaction gets an array holding just the child.
        for (int argIndex = 0; argIndex < args.length - 1; argIndex++) {
            args[argIndex] = joinPointArgs[argIndex];
        }
        args[args.length - 1] = childTransaction;
        return args;
    }

    private void updateMetrics(Transaction transaction, String metricSuffix) {
        meterRegistry.counter(transaction.getCategory() + metricSuffix).increment();
        // The timer name has no outcome suffix, so response times from successes, fallouts and
        // failures all go into one timer per category.
        meterRegistry.timer(transaction.getCategory() + RESPONSE_TIME_METRIC_SUFFIX).record(transaction.getDurationInMillis(), TimeUnit.MILLISECONDS);
    }

    private void logResponse(Object returnValue, Method method, Map<String, Object> parametersByName, WebApiTransaction childTransaction) {
        LogMessageBuilder responseMessageBuilder = new LogMessageBuilder(childTransaction);
        responseMessageBuilder.data(parametersByName);
        // A LogValues on the method itself decides how the return value is formatted.
        LogValues logValues = method.getDeclaredAnnotation(LogValues.class);
        CimLogger cimLogger = cimLoggerFactory.createCimLogger(logValues);
        // A collection's size is always logged as the count, even without LogValues.
        if (returnValue instanceof Collection) {
            Collection<?> collection = (Collection<?>) returnValue;
            responseMessageBuilder.count(collection.size());
            if (logValues != null) {
                cimLogger.format(responseMessageBuilder, logValues.key(), collection);
            }
        } else if (logValues != null) {
            cimLogger.format(responseMessageBuilder, logValues.key(), returnValue);
        }
        logger.info(responseMessageBuilder.text("Leaving monitored transaction").build());
    }

    /**
     * Logs at warn with the throwable's localized message as text and the plain arguments as data,
     * then always rethrows the same throwable.
     */
    private void logExceptionAndRethrow(Map<String, Object> parametersByName, WebApiTransaction childTransaction, Throwable e) throws Throwable {
        logger.warn(new LogMessageBuilder(childTransaction).data(parametersByName)
                .text(e.getLocalizedMessage())
                .build());
        throw e;
    }
}
