package com.lanrofen.gateway.webapi.identifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets this annotation be read reflectively from the annotated method.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SourceSystemIdPathVariable {
  
  /**
   * Indicates the name of the resource corresponding to the instance that requires source system
   * id transformation from matrix variables to query parameters.
   * 
   * @return The resource name.
   */
  String value();

}
