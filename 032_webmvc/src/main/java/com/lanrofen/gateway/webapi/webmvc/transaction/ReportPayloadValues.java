/*
 * A runtime-visible marker naming the extractor class that reports a handler parameter's or return
 * value's payload.
 */
package com.lanrofen.gateway.webapi.webmvc.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ReportPayloadValues {

   // PayloadValueExtractorFactory instantiates this class through its no-argument constructor.
   Class<? extends PayloadValueExtractor<?>> extractor();
}
