/*
 * Imports CommonConfiguration, logging, the config API setup and the service client configuration;
 * its imports overlap those of EnableGatewaySecurity and EnableGatewayLogging, and Spring
 * registers each class once.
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
@Import({CommonConfiguration.class, LoggingAutoConfiguration.class, ConfigApiAutoConfiguration.class, ServiceClientAutoConfiguration.class})
@Documented
public @interface EnableGatewayServiceClient {
}
