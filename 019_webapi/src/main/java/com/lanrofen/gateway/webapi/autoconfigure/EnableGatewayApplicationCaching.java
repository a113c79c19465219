/*
 * Imports CommonConfiguration, the application caching configuration and the caching configuration
 * it shares with infrastructure caching, for the annotated type.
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
@Import({CommonConfiguration.class, ApplicationCachingAutoConfiguration.class, CachingAutoConfiguration.class})
@Documented
public @interface EnableGatewayApplicationCaching {
}
