/*
 * Turns a ReportPayloadValues annotation into a PayloadValueExtractor by calling the named class's
 * no-argument constructor through reflection. A null annotation or a failed construction yields
 * the shared no-op extractor, so create never returns null.
 */
package com.lanrofen.gateway.webapi.webmvc.transaction;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayloadValueExtractorFactory {

   private static final Logger LOGGER = LoggerFactory.getLogger(PayloadValueExtractorFactory.class);

   /**
    * One stateless, shared instance is returned whenever no extractor can be built.
    */
   static final PayloadValueExtractor<Object> NULL_EXTRACTOR = new NullPayloadValueExtractor();

   public PayloadValueExtractor<?> create(ReportPayloadValues annotation) {
      PayloadValueExtractor<?> extractor = NULL_EXTRACTOR;

      if (annotation != null) {
         Class<? extends PayloadValueExtractor<?>> extractorClass = annotation.extractor();
         try {
            // This requires an accessible no-argument constructor; if it is missing or throws, the
            // error is logged and the no-op extractor is kept.
            extractor = extractorClass.getDeclaredConstructor().newInstance();
         } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                  | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            LOGGER.warn("Unable to create a PayloadValueExtractor for {}: {}", extractorClass, e.getMessage());
         }
      }

      return extractor;
   }

   private static class NullPayloadValueExtractor implements PayloadValueExtractor<Object> {

      @Override
      public void extract(Object payload, WebApiTransaction transaction) {
         // Do nothing
      }

      @Override
      public void extract(Collection<Object> payloadCollection, WebApiTransaction transaction) {
         // Do nothing
      }
   }
}
