/*
 * Evicts cached entity qualifiers and link templates when this instance registers with the service
 * registry, for every resource the CacheableResourceRegistry has recorded. Each eviction is
 * delegated to InfrastructureCacheEvictor; entity qualifiers are evicted by resource alone, link
 * templates by this API's name and version plus the resource.
 */
package com.lanrofen.gateway.webapi.caching;

import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.client.discovery.event.InstanceRegisteredEvent;
import org.springframework.context.ApplicationListener;

/**
 * Evicts items from infrastructure caches.  Occurs upon the Web API being registered with the 
 * service registry.
 * 
 *
 */
public class InfrastructureCacheEvictionListener
   implements ApplicationListener<InstanceRegisteredEvent>
{
   private static final Logger LOGGER =
      LoggerFactory.getLogger(InfrastructureCacheEvictionListener.class);


   private final InfrastructureCacheEvictor infrastructureCacheEvictor;
   private final WebApiApplicationInfo webApiApplicationInfo;
   private final CacheableResourceRegistry cacheableResourceRegistry;


   public InfrastructureCacheEvictionListener(
      InfrastructureCacheEvictor infrastructureCacheEvictor,
      WebApiApplicationInfo webApiApplicationInfo,
      CacheableResourceRegistry cacheableResourceRegistry)
   {
      this.infrastructureCacheEvictor = infrastructureCacheEvictor;
      this.webApiApplicationInfo = webApiApplicationInfo;
      this.cacheableResourceRegistry = cacheableResourceRegistry;
   }


   @Override
   public void onApplicationEvent(InstanceRegisteredEvent event)
   {
      LOGGER.info("Evicting infrastructure caches");
      
      // The registry hands back a copy, so resources registered while this loop runs are not
      // evicted in this pass.
      for (String resource : cacheableResourceRegistry.getResourcesWithEntityQualifiers())
      {
         infrastructureCacheEvictor.evictEntityQualifiers(resource);
      }

      // Name and version are read once and paired with each resource to match the three-part key
      // that the link-template eviction removes.
      final String api = webApiApplicationInfo.getApi().getName();
      final String version = webApiApplicationInfo.getApi().getVersion();
      
      for (String resource : cacheableResourceRegistry.getResourcesWithLinkTemplates())
      {
         infrastructureCacheEvictor.evictLinkTemplates(api, version, resource);
      }
   }

}
