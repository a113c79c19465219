/*
 * Resolves the CimLogger class named in a LogValues annotation to a shared instance, acting as the
 * loader of its own Guava cache. createCimLogger returns the cached instance, creating it through
 * load on first use. It falls back to a no-op logger when there is no annotation or creation
 * fails.
 */
package com.lanrofen.gateway.webapi.logging;

import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class CimLoggerFactory extends CacheLoader<Class<? extends CimLogger<?>>, CimLogger<?>> {
    static final CimLogger<Object> NULL_LOGGER = new NullCimLogger();
    private LoadingCache<Class<? extends CimLogger<?>>, CimLogger<?>> cache;

    /**
     * Holds at most 1000 logger classes and drops each entry 24 hours after it was loaded, after
     * which the next request creates a fresh instance.
     */
    public CimLoggerFactory() {
        this.cache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(24, TimeUnit.HOURS)
            .build(this);
    }

    public CimLogger<?> createCimLogger(LogValues annotation) {
        // Set default
        CimLogger<Object> cimLogger = NULL_LOGGER;

        if (annotation != null) {
            Class<? extends CimLogger<?>> cimLoggerClass = annotation.value();

            try {
                // Try to get from cache
                cimLogger = (CimLogger<Object>) cache.get(cimLoggerClass);
            } catch (ExecutionException e) {
                // Failed to create logger, let's use the default one so we don't break.
            }
        }
        return cimLogger;
    }

    @Override
    public CimLogger<?> load(Class<? extends CimLogger<?>> key) throws Exception {
        // Needs an accessible no-argument constructor; checked failures reach createCimLogger as
        // ExecutionException and yield NULL_LOGGER.
        return key.newInstance();
    }

    /**
     * Discards every call, so callers can log without checking for a missing annotation.
     */
    private static class NullCimLogger implements CimLogger<Object> {
        @Override
        public void format(LogMessageBuilder logMessageBuilder, String defaultKey, Object object) {
            // Do nothing
        }

        @Override
        public void format(LogMessageBuilder logMessageBuilder, String defaultKey, Collection<Object> collection) {
            // Do nothing
        }
    }
}
