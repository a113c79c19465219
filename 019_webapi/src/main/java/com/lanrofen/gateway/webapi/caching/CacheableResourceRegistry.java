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
      // Read-only but live: registrations made after this call show through the returned view.
      return Collections.unmodifiableSet(resourcesWithEntityQualifiers);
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
      return Collections.unmodifiableSet(resourcesWithLinkTemplates);
   }
   

   public void registerResourceWithLinkTemplates(String resource)
   {
      synchronized(resourcesWithLinkTemplates)
      {
         resourcesWithLinkTemplates.add(resource);
      }
   }

}
