package com.lanrofen.gateway.webapi.logging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

@Target({ ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface LogValues {
    /**
     * Alias for {@link #logger}.
     */
    @AliasFor("logger")
    Class<? extends CimLogger<?>> value() default ToStringCimLogger.class;

    /**
     * Alias for {@link #value}.
     */
    @AliasFor("value")
    Class<? extends CimLogger<?>> logger() default ToStringCimLogger.class;

    /**
     * The message key to log. Defaults to <code>object</code>
     * @return the message key
     */
    String key() default "object";
}
