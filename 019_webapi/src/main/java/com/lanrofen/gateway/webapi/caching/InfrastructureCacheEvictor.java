/*
 * Holds methods whose bodies only log; the removal itself is done by Spring's @CacheEvict advice.
 * That advice runs only when a method is called through the Spring bean proxy, so a call from
 * inside this class would log without evicting.
 */
package com.lanrofen.gateway.webapi.caching;

import com.lanrofen.gateway.common.logging.LogMessageBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheEvict;

/**
 * Evict items from infrastructure caches.
 * 
 *
 */
public class InfrastructureCacheEvictor
{
   private static final Logger LOGGER = LoggerFactory.getLogger(InfrastructureCacheEvictor.class);
   
   
   public InfrastructureCacheEvictor()
   {
   }


   /**
    * The key "#resource" matches the key under which ApiClientCapabilityProviderRepository caches
    * entityqualifiers.v1, so one call removes that resource's cached list.
    */
   @CacheEvict(cacheNames = "entityqualifiers.v1", key = "#resource")
   public void evictEntityQualifiers(String resource)
   {
      LOGGER.info(new LogMessageBuilder()
         .datum("Cache", "entityqualifiers.v1")
         .datum("Resource", resource)
         .text("Evicting cache entries")
         .build());
   }


   /**
    * Composite key of api, version and resource; only an entry stored under the same three values
    * in the same order is removed.
    */
   @CacheEvict(cacheNames = "linktemplates.v1", 
      key = "{ #api, #version, #resource }")
   public void evictLinkTemplates(String api, String version, String resource)
   {
      LOGGER.info(new LogMessageBuilder()
         .datum("Cache", "linktemplates.v1")
         .datum("Api", api)
         .datum("Version", version)
         .datum("Resource", resource)
         .text("Evicting cache entries")
         .build());
   }

}
