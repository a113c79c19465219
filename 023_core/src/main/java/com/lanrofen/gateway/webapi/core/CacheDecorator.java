/*
 * Declares a keyed get, set and remove contract for values of type V.
 */
package com.lanrofen.gateway.webapi.core;

public interface CacheDecorator<K, V> {
    V get(K key);
    void set(K key, V value);
    void remove(K key);
}
