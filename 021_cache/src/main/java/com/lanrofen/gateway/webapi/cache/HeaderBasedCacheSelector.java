package com.lanrofen.gateway.webapi.cache;

import com.lanrofen.gateway.webapi.core.CacheDecorator;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

/**
 * Cache getter that checks to see if the cache should be used, and if it should not, returns a null object instead.
 *
 * @param <K>
 *            the key the cache uses
 * @param <V>
 *            the value the cache uses
 */
public class HeaderBasedCacheSelector<K, V> {

    /**
     * When this header is passed on a request by an upstream caller and its value is "true", this class will suppress any and all
     * reads and writes to any cache.
     */
    public static final String HEADER_NAME = "X-Charter-Suppress-API-Cache";

    /**
     * It holds no state, so one instance is shared by every transaction that suppresses caching.
     */
    private final CacheDecorator<K, V> noCache = new NullObject();

    private final CacheDecorator<K, V> realCache;

    /**
     * Constructor.
     *
     * @param realCache
     *            the real cache
     */
    public HeaderBasedCacheSelector(final CacheDecorator<K, V> realCache) {
        this.realCache = realCache;
    }

    /**
     * Selects the cache to use for the specified transaction.
     *
     * @param webApiTransaction
     *            the transaction to select a cache for
     * @return the cache to use
     */
    public CacheDecorator<K, V> select(final WebApiTransaction webApiTransaction) {
        // Matching is exact and case-sensitive: only the value "true" suppresses caching, while
        // "TRUE" or "1" do not.
        if (webApiTransaction.getHeaderValues(HEADER_NAME).contains("true")) {
            return noCache;
        } else {
            return realCache;
        }
    }

    /**
     * Reads always miss, and writes and removals do nothing, so callers need no null checks for a
     * suppressed cache.
     */
    private class NullObject implements CacheDecorator<K, V> {
        @Override
        public V get(final K key) {
            return null;
        }

        @Override
        public void set(final K key, V value) {
        }

        @Override
        public void remove(K key) {
        }
    }

}
