/*
 * Intercepts methods annotated with ServiceInvocation and runs each one through an invocation
 * context from the context factory. Blocking methods take a request and a WebApiTransaction. For
 * these, the advice builds a context with a child transaction for the annotation's category, lets
 * bootstrap install a Supplier that runs the method, then returns the response or throws the
 * captured exception. Methods that return a ServiceInvocationContext are run again by bootstrap
 * against a fresh context, and that context is returned without waiting.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationClient;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationResult;

import java.io.Serializable;
import java.util.function.Supplier;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ServiceInvocationAdvice {

    private AnnotatedServiceInvocationContextFactory contextFactory;

    public ServiceInvocationAdvice(AnnotatedServiceInvocationContextFactory contextFactory) {
        this.contextFactory = contextFactory;
    }

    /**
     * Matches every method execution under the gateway packages; the advice below narrows it to
     * annotated methods with the right argument types.
     */
    @Pointcut("execution(* com.lanrofen.gateway..*.*(..))")
    public void blockingServiceInvocation() {
    }

    /**
     * Only methods whose declared return type is ServiceInvocationContext match, which keeps the
     * reactive case apart from the blocking one.
     */
    @Pointcut("execution(com.lanrofen.gateway.webapi.serviceclient.hystrix.ServiceInvocationContext com.lanrofen.gateway..*.*(..))")
    public void reactiveServiceInvocation() {
    }

    @Around("blockingServiceInvocation() && args(serviceInvocationRequest,webApiTransaction) && @annotation(serviceInvocationProperties)")
    public Object wrapServiceInvocation(ProceedingJoinPoint joinPoint, AbstractServiceInvocationRequest serviceInvocationRequest,
            WebApiTransaction webApiTransaction, ServiceInvocation serviceInvocationProperties) throws Throwable {

        AnnotatedServiceInvocationContext<Serializable> serviceInvocationContext = contextFactory.create(webApiTransaction);
        serviceInvocationContext.createChildWebApiTransaction(serviceInvocationProperties.category());

        ServiceInvocationClient serviceInvocationClient = new ServiceInvocationClient(joinPoint, serviceInvocationRequest,
                serviceInvocationProperties);

        // The target runs with the child transaction in place of the one the caller passed.
        Object[] methodArgs = { serviceInvocationRequest, serviceInvocationContext.getWebApiTransaction() };

        // Nothing runs yet: the Supplier proceeds into the target method only when something calls
        // it through the context.
        Supplier<Serializable> serviceInvocation = () -> (Serializable) proceedWithJoinPoint(joinPoint, methodArgs);
        Runnable serviceInvocationSpecifier = () -> serviceInvocationContext.setServiceInvocation(serviceInvocation);

        contextFactory.bootstrap(serviceInvocationContext, serviceInvocationClient, serviceInvocationSpecifier);

        ServiceInvocationResult<Serializable> result = serviceInvocationContext.getResult();

        // A failure captured in the result is rethrown here, so the caller sees an exception
        // rather than a result object.
        if (result.hasException()) {
            throw result.getException();
        }

        return result.getResponse();
    }

    /**
     * proceed declares Throwable, which a Supplier or Runnable cannot throw, so unchecked
     * exceptions pass through unchanged and checked ones are wrapped in a RuntimeException.
     */
    private Object proceedWithJoinPoint(ProceedingJoinPoint joinPoint, Object[] args) {
        try {
            return joinPoint.proceed(args);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Around("reactiveServiceInvocation() && args(serviceInvocationRequest,serviceInvocationContext) && @annotation(serviceInvocationProperties)")
    public Object wrapServiceInvocation(ProceedingJoinPoint joinPoint,
            AbstractServiceInvocationRequest serviceInvocationRequest, ServiceInvocationContext<Serializable> serviceInvocationContext,
            ServiceInvocation serviceInvocationProperties) throws Throwable {

        // Only the caller context's parent transaction is reused; the caller's context object is
        // not used after this.
        WebApiTransaction webApiTransaction = serviceInvocationContext.getParentWebApiTransaction();
        AnnotatedServiceInvocationContext<Serializable> annotationBasedContext = contextFactory.create(webApiTransaction);
        annotationBasedContext.createChildWebApiTransaction(serviceInvocationProperties.category());

        ServiceInvocationClient serviceInvocationClient = new ServiceInvocationClient(joinPoint, serviceInvocationRequest,
                serviceInvocationProperties);

        Runnable serviceInvocationSpecifier = () -> {
            // The original request stays first and the new context replaces the caller's, so
            // whatever the target sets on its context argument lands on the context that bootstrap
            // uses.
            Object[] args = { joinPoint.getArgs()[0], annotationBasedContext };
            proceedWithJoinPoint(joinPoint, args);
        };

        contextFactory.bootstrap(annotationBasedContext, serviceInvocationClient, serviceInvocationSpecifier);

        // The caller gets the new context, not the target's return value, and reads the outcome
        // through getObservable or getResult.
        return annotationBasedContext;
    }
}
