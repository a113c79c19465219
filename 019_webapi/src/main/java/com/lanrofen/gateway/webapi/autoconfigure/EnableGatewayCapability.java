/*
 * Imports CommonConfiguration, issuer security and the capability configuration for the annotated
 * type.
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
@Import({CommonConfiguration.class, IssuerSecurityAutoConfiguration.class, CapabilityAutoConfiguration.class})
@Documented
public @interface EnableGatewayCapability {
    // Read by CapabilityAutoConfiguration.setImportMetadata and passed on to its capability
    // repository bean.
    boolean ignoreEntityQualifiers() default false;
}
