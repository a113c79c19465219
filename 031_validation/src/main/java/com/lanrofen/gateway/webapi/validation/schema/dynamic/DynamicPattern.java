package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Patterns taken from the schema factory's patterns under the key.
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DynamicPattern {

   /**
    * The key under which the schema factory holds the value.
    */
   String key();
}
