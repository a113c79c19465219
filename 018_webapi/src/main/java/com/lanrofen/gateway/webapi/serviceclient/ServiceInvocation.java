/*
 * Marks a method as a service call. category names its cache entries, collapse turns request
 * collapsing on, and both time-to-live values default to 10 seconds.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceInvocation {
	String category();
	boolean sensitive() default false;
	boolean collapse();
	long errorTimeToLive() default 10;
	long successTimeToLive() default 10;
}
