/*
 * Imports CommonConfiguration together with MonitoringAutoConfiguration for the annotated type,
 * and EnableGatewayApiImplementation does not pull it in.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({CommonConfiguration.class, MonitoringAutoConfiguration.class})
@Documented
public @interface EnableGatewayMonitoring {
}
