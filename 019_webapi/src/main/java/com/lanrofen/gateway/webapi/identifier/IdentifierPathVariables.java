package com.lanrofen.gateway.webapi.identifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that all the method parameters should be
 * bound to any identifier URI template variables.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface IdentifierPathVariables {
	
	/**
	 * @return any GatewayIdPathVariable annotations associated with this method
	 */
	GatewayIdPathVariable[] gateway() default {};

	/**
	 * @return any SourceSystemIdPathVariable annotations associated with this method
	 */
	SourceSystemIdPathVariable[] sourceSystem() default {};

	/**
	 * @return any UniqueIdPathVariable annotations associated with this method
	 */
	UniqueIdPathVariable[] unique() default {};
}
