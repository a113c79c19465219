/*
 * Imports LoggingAutoConfiguration; EnableGatewayServiceClient imports the same class directly, so
 * either annotation turns logging on.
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
@Import(LoggingAutoConfiguration.class)
@Documented
public @interface EnableGatewayLogging {
}
