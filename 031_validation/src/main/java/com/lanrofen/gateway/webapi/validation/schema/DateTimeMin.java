package com.lanrofen.gateway.webapi.validation.schema;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Earliest Instant (ISO instant) a representation property may hold.
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DateTimeMin {

   /**
    * An ISO value; a blank one sets no bound.
    */
   String value();

   String message() default "";

   boolean inclusive() default true;
}
