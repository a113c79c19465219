/*
 * AspectJ around advice that logs entry to and exit from handler methods of classes annotated with
 * CapabilityApiController whose last argument is a CapabilityContext, and records the outcome on
 * that context. The request log carries the stringified identifiers, the query parameters and any
 * arguments annotated with LogValues. The response log carries the same data plus a collection
 * size and, when the method has LogValues, its result. Hystrix bad requests and BadRequest,
 * Validation and ResourceNotFound exceptions mark fallout, and any other throwable marks failure.
 * Every exception is logged at warn level and rethrown.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.exception.BadRequestException;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.exception.ValidationException;
import com.lanrofen.gateway.webapi.identifier.QualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.logging.CimLogger;
import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.lanrofen.gateway.webapi.logging.ExposesCollectionContent;
import com.lanrofen.gateway.webapi.logging.LogValues;
import com.netflix.hystrix.exception.HystrixBadRequestException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class CapabilityEndpointLoggingAdvice {
    
    private static Logger logger = LoggerFactory.getLogger(CapabilityEndpointLoggingAdvice.class);

    private CimLoggerFactory cimLoggerFactory;
    
    public CapabilityEndpointLoggingAdvice(CimLoggerFactory cimLoggerFactory) {
        this.cimLoggerFactory = cimLoggerFactory;
    }

    
    @Pointcut("within(@com.lanrofen.gateway.webapi.capability.CapabilityApiController *)")
    public void capabilityApiController() {
    }
    
    
    /**
     * args(..,context) limits matching to methods whose last argument is a CapabilityContext and
     * binds that argument to the context parameter. Handlers without that trailing argument are
     * not advised.
     */
    @Around("capabilityApiController() && args(..,context)")
    public Object logCapabilityEndpointAccess(ProceedingJoinPoint joinPoint, CapabilityContext context) throws Throwable {
        
        // Determine the request handler method from the pointcut
        MethodSignature signature = (MethodSignature) joinPoint.getStaticPart().getSignature();
        // The reflected method supplies both the parameter annotations for the request log and the
        // method-level LogValues for the response log.
        Method method = signature.getMethod();
        
        // Log the request details before executing the actual method
        logRequest(joinPoint.getArgs(), method, context);
        
        // Now do the actual work
        Object returnValue = null;
        try {
            returnValue = joinPoint.proceed();
            // Marked only once proceed returns without throwing.
            context.markSuccessful();
            
            logResponse(returnValue, method, context);
            
        } catch(HystrixBadRequestException e) {
            context.markFallout();
            // Unwraps the Hystrix wrapper, so the logged message and the rethrown exception are
            // its cause. When there is no cause, the wrapper itself is used.
            logExceptionAndRethrow(context, e.getCause() != null ? e.getCause() : e);
        } catch(BadRequestException | ValidationException | ResourceNotFoundException e) {
            // These three types count as fallout, like the Hystrix case, rather than failure.
            context.markFallout();
            logExceptionAndRethrow(context, e);
        } catch(Throwable e) {
            // Anything else, including errors, is recorded as failure.
            context.markFailure();
            logExceptionAndRethrow(context, e);
        }

        // Reached only on success, because every catch branch rethrows.
        return returnValue;
    }

    
    private void logRequest(Object[] args, Method method, CapabilityContext context) {
        LogMessageBuilder requestMessageBuilder = new LogMessageBuilder(context);
        requestMessageBuilder.data(stringifiedIdentifiersByResource(context.getIdentifiersByResource()));
        requestMessageBuilder.data(context.getQueryStringParameters());
        // parameterAnnotations holds one array per declared parameter, indexed in parallel with
        // args.
        appendAnnotatedArgumentValues(requestMessageBuilder, args, method.getParameterAnnotations());
        logger.info(requestMessageBuilder.text("Entering Capability API endpoint").build());
    }

    
    /**
     * Creates a new map whose values are the identifiers rendered as Strings using their
     * toString() methods.
     *
     * @param identifiersByResource the identifiers to be rendered to string form
     * @return the stringified identifiers by resource
     */
    private Map<String,String> stringifiedIdentifiersByResource(Map<String,QualifiedResourceIdentifiers> identifiersByResource) {
        // An empty input gives an empty map, and each value becomes its toString form.
        Map<String,String> identifierTextByResource = new HashMap<>();
        for (Map.Entry<String,QualifiedResourceIdentifiers> entry : identifiersByResource.entrySet()) {
            identifierTextByResource.put(entry.getKey(), entry.getValue().toString());
        }
        return identifierTextByResource;
    }

    
    private void appendAnnotatedArgumentValues(LogMessageBuilder requestMessageBuilder, Object[] args, Annotation[][] parameterAnnotations) {
        // A parameter may carry several annotations, and only LogValues ones are formatted, each
        // under its own key.
        for (int ix=0; ix<args.length; ix++){
            for (Annotation annotation : parameterAnnotations[ix]) {
                if (annotation instanceof LogValues) {
                    LogValues logValues = (LogValues) annotation;
                    // A CimLogger is created per annotated argument from that annotation's
                    // settings.
                    CimLogger cimLogger = cimLoggerFactory.createCimLogger(logValues);
                    cimLogger.format(requestMessageBuilder, logValues.key(), args[ix]);
                }
            }
        }
    }

    
    private void logResponse(Object returnValue, Method method, CapabilityContext context) {
        LogMessageBuilder responseMessageBuilder = new LogMessageBuilder(context);
        
        responseMessageBuilder.data(stringifiedIdentifiersByResource(context.getIdentifiersByResource()));
        responseMessageBuilder.data(context.getQueryStringParameters());
        
        // getDeclaredAnnotation returns null when the handler has no LogValues. The null checks
        // below then skip value formatting.
        LogValues logValues = method.getDeclaredAnnotation(LogValues.class);
        CimLogger cimLogger = cimLoggerFactory.createCimLogger(logValues);
        // For collection results the item count is always logged. With LogValues, the content list
        // rather than the wrapper is formatted.
        if (returnValue instanceof ExposesCollectionContent) {
            ExposesCollectionContent<?> restCollection = (ExposesCollectionContent<?>) returnValue;
            responseMessageBuilder.count(restCollection.getContent().size());
            if (logValues != null) {
                cimLogger.format(responseMessageBuilder, logValues.key(), restCollection.getContent());
            }
        } else if (logValues != null) {
            cimLogger.format(responseMessageBuilder, logValues.key(), returnValue);
        }
        logger.info(responseMessageBuilder.text("Leaving Capability API endpoint").build());  
    }

    
    private void logExceptionAndRethrow(CapabilityContext context, Throwable e) throws Throwable {
        // Logs only the localized message, then rethrows the same throwable so it reaches callers
        // unchanged.
        logger.warn(new LogMessageBuilder(context).text(e.getLocalizedMessage()).build());
        throw e;
    }

}
