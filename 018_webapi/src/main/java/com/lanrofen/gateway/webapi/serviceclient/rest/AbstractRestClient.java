/*
 * Base for REST clients that holds a service endpoint, a RestTemplateFactory and one
 * payload-logging interceptor factory for each category. configurePayloadLogging registers a
 * factory for a category. createRestTemplateFor then builds a template with a per-transaction
 * interceptor when its category was registered, and a plain template otherwise. Both methods lock
 * the map's own monitor.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.config.serviceinvocation.ServiceEndpoint;
import com.lanrofen.gateway.webapi.serviceclient.logging.PayloadLoggingAware;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.springframework.web.client.RestTemplate;

/**
 * Define a base rest client contract for clients that use a {@link RestTemplate} under the hood.
 */
public abstract class AbstractRestClient implements PayloadLoggingAware {

   private final ServiceEndpoint serviceEndpoint;
   private final RestTemplateFactory restTemplateFactory;
   /**
    * The map is synchronized, but the check-then-put below still needs the explicit block to stay
    * atomic.
    */
   private final Map<String, TracePayloadLoggingInterceptorFactory> interceptorFactoriesByCategory =
         Collections.synchronizedMap(new HashMap<>());

   public AbstractRestClient(ServiceEndpoint serviceEndpoint,
      RestTemplateFactory restTemplateFactory) {

      this.serviceEndpoint = serviceEndpoint;
      this.restTemplateFactory = restTemplateFactory;
   }

   @Override
   public void configurePayloadLogging(String category, Logger logger) {

      synchronized (interceptorFactoriesByCategory) {
         // The first registration for a category wins, and later calls with another logger are
         // ignored.
         if (!interceptorFactoriesByCategory.containsKey(category)) {
            interceptorFactoriesByCategory.put(category, new TracePayloadLoggingInterceptorFactory(logger));
         }
      }
   }

   protected ServiceEndpoint getServiceEndpoint() {
      return serviceEndpoint;
   }

   protected RestTemplate createRestTemplateFor(String category, WebApiTransaction webApiTransaction) {

      synchronized (interceptorFactoriesByCategory) {
         TracePayloadLoggingInterceptorFactory interceptorFactory =
               interceptorFactoriesByCategory.get(category);

         // An unregistered category gets a template with no payload-logging interceptor.
         if (interceptorFactory == null) {
            return restTemplateFactory.createTemplate();
         }

         return restTemplateFactory.createTemplate(interceptorFactory.create(webApiTransaction));
      }
   }
}
