package com.lanrofen.gateway.webapi.identifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the name of a Gateway ID path variable used by the annotated method.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface GatewayIdPathVariable {
	
	/**
	 * @return the name of the Gateway ID path variable in the URI template
	 */
	String value();
}
