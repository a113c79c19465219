package com.lanrofen.gateway.webapi.caching;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.spring.cache.HazelcastCacheManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.interceptor.CacheOperationInvocationContext;
import org.springframework.cache.interceptor.CacheResolver;
import org.springframework.cache.support.NoOpCacheManager;

/**
 * Resolves each cache name to a map of one of the two clusters: the infrastructure caches to the
 * infrastructure cluster, every other cache to the application cluster. A cache whose cluster is
 * absent is a no-op cache, so the annotated method simply runs.
 */
public class GatewayCacheResolver
   implements CacheResolver
{
   /**
    * The maps the infrastructure cluster holds, the ones InfrastructureCachingAutoConfiguration
    * gives near caches.
    */
   private static final List<String> INFRASTRUCTURE_CACHES =
      Arrays.asList("entityqualifiers.v1", "linktemplates.v1");

   private final CacheManager infrastructureCacheManager;
   private final CacheManager applicationCacheManager;


   /**
    * @param infrastructure the infrastructure cluster's client, or null when there is none
    * @param application the application cluster's client, or null when there is none
    */
   public GatewayCacheResolver(HazelcastInstance infrastructure, HazelcastInstance application)
   {
      this.infrastructureCacheManager =
         infrastructure == null ? new NoOpCacheManager() : new HazelcastCacheManager(infrastructure);
      this.applicationCacheManager =
         application == null ? new NoOpCacheManager() : new HazelcastCacheManager(application);
   }


   @Override
   public Collection<? extends Cache> resolveCaches(CacheOperationInvocationContext<?> context)
   {
      return context.getOperation().getCacheNames().stream()
         .map(name -> (INFRASTRUCTURE_CACHES.contains(name) ? infrastructureCacheManager
            : applicationCacheManager).getCache(name))
         .collect(Collectors.toList());
   }

}
