package com.lanrofen.gateway.webapi.capability;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.RestController;

/**
 * Marks a controller as participating in the capability discovery registry; this annotation:
 * <ol>
 * <li>Serves as a {@link RestController} stereotype.</li>
 * <li>Registers the Controller class to be scanned for participation in capability discovery
 * through annotated REST endpoints.</li>
 * </ol>  
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
@RestController
public @interface CapabilityApiController
{

}
