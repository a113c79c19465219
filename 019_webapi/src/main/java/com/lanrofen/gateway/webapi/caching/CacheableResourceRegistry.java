package com.lanrofen.gateway.webapi.caching;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry of details to facilitate cache eviction.
 * 
 */
public class CacheableResourceRegistry
{
   /**
    * Synchronized sets, because request threads register resources while the eviction listener
    * reads them.
    */
   private Set<String> resourcesWithEntityQualifiers = Collections.synchronizedSet(new HashSet<>());
   private Set<String> resourcesWithLinkTemplates = Collections.synchronizedSet(new HashSet<>());
   
   
   public Set<String> getResourcesWithEntityQualifiers()
   {
      // A read-only copy taken under the set's lock, so callers can iterate it while request
      // threads register more resources.
      synchronized(resourcesWithEntityQualifiers)
      {
         return Set.copyOf(resourcesWithEntityQualifiers);
      }
   }


   public void registerResourceWithEntityQualifiers(String resource)
   {
      // Locks the same monitor the synchronized set uses internally.
      synchronized(resourcesWithEntityQualifiers)
      {
         resourcesWithEntityQualifiers.add(resource);
      }
   }

   
   public Set<String> getResourcesWithLinkTemplates()
   {
      synchronized(resourcesWithLinkTemplates)
      {
         return Set.copyOf(resourcesWithLinkTemplates);
      }
   }
   

   public void registerResourceWithLinkTemplates(String resource)
   {
      synchronized(resourcesWithLinkTemplates)
      {
         resourcesWithLinkTemplates.add(resource);
      }
   }

}
