/*
 * Imports CommonConfiguration, infrastructure caching and the common caching configuration;
 * EnableGatewayCaching applies this annotation alongside application caching.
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
@Import({CommonConfiguration.class, InfrastructureCachingAutoConfiguration.class, CachingAutoConfiguration.class})
@Documented
public @interface EnableGatewayInfrastructureCaching {
}
