package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Integer maximum taken from the schema factory's integer maximums under the key.
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicMax {

   /**
    * The key under which the schema factory holds the value.
    */
   String key();

   String message() default "";
}
