/*
 * Implements Spring's CacheErrorHandler so that failures in cache get, put, evict and clear
 * operations are logged at warn level and then swallowed. None of the handlers rethrows, so a
 * broken or unreachable cache never fails the calling method; for a failed get, Spring's caching
 * interceptor then runs the method as on a cache miss.
 */
package com.lanrofen.gateway.webapi.cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.interceptor.CacheErrorHandler;

/**
 * Handles errors from all types of cache operations by logging them without rethrowing.
 */
public class SilentCacheErrorHandler implements CacheErrorHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(SilentCacheErrorHandler.class);

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.cache.interceptor.CacheErrorHandler#handleCacheGetError(java.lang.RuntimeException,
     * org.springframework.cache.Cache, java.lang.Object)
     */
    @Override
    public void handleCacheGetError(RuntimeException exception, Cache cache, Object key) {
        // Only the exception message is logged, without a stack trace. A null message or key is
        // printed as "null", and the string is built even when warn logging is off.
        LOGGER.warn("Unable to get item from cache " + cache.getName() + " with key " + key + ": " + exception.getMessage());
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.cache.interceptor.CacheErrorHandler#handleCachePutError(java.lang.RuntimeException,
     * org.springframework.cache.Cache, java.lang.Object, java.lang.Object)
     */
    @Override
    public void handleCachePutError(RuntimeException exception, Cache cache, Object key, Object value) {
        // The value is left out of the message, so cached payloads do not end up in the logs.
        LOGGER.warn("Unable to put item into cache " + cache.getName() + " with key " + key + ": " + exception.getMessage());
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.cache.interceptor.CacheErrorHandler#handleCacheEvictError(java.lang.RuntimeException,
     * org.springframework.cache.Cache, java.lang.Object)
     */
    @Override
    public void handleCacheEvictError(RuntimeException exception, Cache cache, Object key) {
        // A failed evict may leave the old entry in place, so later reads can still return it.
        LOGGER.warn("Unable to evict item from cache " + cache.getName() + " with key " + key + ": " + exception.getMessage());
    }

    /*
     * (non-Javadoc)
     *
     * @see org.springframework.cache.interceptor.CacheErrorHandler#handleCacheClearError(java.lang.RuntimeException,
     * org.springframework.cache.Cache)
     */
    @Override
    public void handleCacheClearError(RuntimeException exception, Cache cache) {
        // A clear has no key, so only the cache name and the exception message are logged.
        LOGGER.warn("Unable to clear cache " + cache.getName() + ": " + exception.getMessage());
    }

}
