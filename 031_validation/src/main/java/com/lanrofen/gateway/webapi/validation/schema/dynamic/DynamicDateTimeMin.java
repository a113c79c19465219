package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Instant minimum taken from the schema factory's date-time minimums under the key.
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicDateTimeMin {

   /**
    * The key under which the schema factory holds the value.
    */
   String key();

   String message() default "";

   boolean inclusive() default true;
}
