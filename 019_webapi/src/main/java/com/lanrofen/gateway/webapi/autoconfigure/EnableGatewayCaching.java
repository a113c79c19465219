/*
 * Enables infrastructure and application caching together; CommonConfiguration and
 * CachingAutoConfiguration are imported by both, yet each is registered only once.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@EnableGatewayInfrastructureCaching
@EnableGatewayApplicationCaching
public @interface EnableGatewayCaching {
}
