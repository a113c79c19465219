/*
 * Imports ExceptionHandlingAutoConfiguration for the annotated type;
 * EnableGatewayApiImplementation carries this annotation, so it turns exception handling on as
 * well.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(ExceptionHandlingAutoConfiguration.class)
@Documented
public @interface EnableGatewayExceptionHandling {
}
