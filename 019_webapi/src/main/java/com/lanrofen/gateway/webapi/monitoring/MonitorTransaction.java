/*
 * Marks a method for transaction monitoring, kept at runtime so the around advice can read its
 * category and parameter names.
 */
package com.lanrofen.gateway.webapi.monitoring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MonitorTransaction {
    String category();
    String[] parameterNames() default {};
}
