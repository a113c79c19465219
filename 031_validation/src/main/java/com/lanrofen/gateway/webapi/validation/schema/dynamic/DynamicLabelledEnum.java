package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Labelled possible values taken from the schema factory's labelled enums under the key.
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicLabelledEnum {

   /**
    * The key under which the schema factory holds the value.
    */
   String key();

   String message() default "";
}
