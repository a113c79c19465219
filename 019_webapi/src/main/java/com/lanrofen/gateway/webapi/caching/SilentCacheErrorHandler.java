package com.lanrofen.gateway.webapi.caching;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.interceptor.CacheErrorHandler;

/**
 * Handles cache errors generated during cache access.  This handler logs the error as a warning.
 * By default, if no handler is found, the error is re-thrown.  When this handler is added, the 
 * error is consumed silently.
 * <p/>
 * Exceptions passed into the handling callbacks are designated as {@link RuntimeException}.  This
 * matches the signature defined by  {@link CacheErrorHandler}. 
 * 
 *
 */
public class SilentCacheErrorHandler
   implements CacheErrorHandler
{
   /**
    * Nothing is rethrown, so cache failures never reach callers; they surface only as warnings
    * here.
    */
   private static final Logger LOGGER = LoggerFactory.getLogger(SilentCacheErrorHandler.class);
   
   
   /* (non-Javadoc)
    * @see org.springframework.cache.interceptor.CacheErrorHandler#handleCacheGetError(java.lang.RuntimeException, org.springframework.cache.Cache, java.lang.Object)
    */
   @Override
   public void handleCacheGetError(RuntimeException exception, Cache cache, Object key)
   {
      // Returning normally makes Spring treat the failed get as a miss, so the annotated method
      // runs and its result is returned.
      LOGGER.warn("Unable to get item from cache " + cache.getName() + " with key " + key + 
         ": " + exception.getMessage());
   }


   /* (non-Javadoc)
    * @see org.springframework.cache.interceptor.CacheErrorHandler#handleCachePutError(java.lang.RuntimeException, org.springframework.cache.Cache, java.lang.Object, java.lang.Object)
    */
   @Override
   public void handleCachePutError(RuntimeException exception, Cache cache, Object key, Object value)
   {
      // The computed value still reaches the caller; it simply isn't cached, so the next call
      // computes it again.
      LOGGER.warn("Unable to put item into cache " + cache.getName() + " with key " + key + 
         ": " + exception.getMessage());
   }


   /* (non-Javadoc)
    * @see org.springframework.cache.interceptor.CacheErrorHandler#handleCacheEvictError(java.lang.RuntimeException, org.springframework.cache.Cache, java.lang.Object)
    */
   @Override
   public void handleCacheEvictError(RuntimeException exception, Cache cache, Object key)
   {
      // A failed evict leaves any stale entry in place, and it keeps being served until something
      // else removes it.
      LOGGER.warn("Unable to evict item from cache " + cache.getName() + " with key " + key + 
         ": " + exception.getMessage());
   }


   /* (non-Javadoc)
    * @see org.springframework.cache.interceptor.CacheErrorHandler#handleCacheClearError(java.lang.RuntimeException, org.springframework.cache.Cache)
    */
   @Override
   public void handleCacheClearError(RuntimeException exception, Cache cache)
   {
      // Only the message is logged, without a stack trace; the key is rendered with toString in
      // the messages above.
      LOGGER.warn("Unable to clear cache " + cache.getName() + ": " + exception.getMessage());
   }

}
