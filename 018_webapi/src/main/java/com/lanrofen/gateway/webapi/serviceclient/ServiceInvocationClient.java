/*
 * Extends the request context with what was captured from an intercepted annotated method: target
 * instance, reflected method, a logger for the target class, and the annotation's flags. Every
 * constructor chains to the full one. That constructor also sets the locker and time-to-live
 * values on the context that the collapsing invoker reads.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class simply stores information from the method where the {@link ServiceInvocation} annotation
 * has been applied.
 * 
 *
 */
public class ServiceInvocationClient extends ConcurrentRequestContext<AbstractServiceInvocationRequest> {

	
	private Object instance;
	private Method method;
	private Logger logger;
	private boolean sensitive;
	private boolean collapse;
	
	
	public ServiceInvocationClient(Object instance, Method method, AbstractServiceInvocationRequest request, Logger logger, String category, 
			boolean sensitive, boolean collapse, MapLocker mapLocker, Long errorTimeToLive, Long successTimeToLive) {
		super(category, request);
		this.instance = instance;
		this.method = method;
		this.logger = logger;
		this.sensitive = sensitive;
		this.collapse = collapse;
		setMapLocker(mapLocker);
		setErrorTimeToLive(errorTimeToLive);
		setSuccessTimeToLive(successTimeToLive);
	}
	
	
	public ServiceInvocationClient(JoinPoint joinPoint, AbstractServiceInvocationRequest request, ServiceInvocation annotationProperties) {
		// Resolves to the constructor taking primitive times, so no locker is set and one must be
		// supplied through setMapLocker. The annotation times are boxed and never null, so the
		// grid's default expiry is not used here. The MethodSignature cast holds for method join
		// points, which the annotation's METHOD target implies.
		this(joinPoint.getTarget(), ((MethodSignature)joinPoint.getStaticPart().getSignature()).getMethod(),
				request, LoggerFactory.getLogger(joinPoint.getTarget().getClass()), annotationProperties.category(),
				annotationProperties.sensitive(), annotationProperties.collapse(), annotationProperties.errorTimeToLive(),
				annotationProperties.successTimeToLive());
	}
	
	
	public ServiceInvocationClient(Object instance, Method method, AbstractServiceInvocationRequest request, 
			Logger logger, String category, boolean sensitive, boolean collapse, long errorTimeToLive, long successTimeToLive) {
		// Boxes both times and passes a null locker.
		this(instance, method, request, logger, category, sensitive, collapse, null, errorTimeToLive, successTimeToLive);
	}
	
	
	public Object getInstance() {
		return instance;
	}
	
	
	public Method getMethod() {
		return method;
	}
	
	
	public Logger getLogger() {
		return logger;
	}
	
	
	public boolean isSensitive() {
		return sensitive;
	}
	
	// True when requests must not be collapsed and the service is invoked directly
	public boolean forceInvocation() {
		return !collapse;
	}
	
	
}
