/*
 * Looks up a key and turns a null result into a default or the given exception. Callers check
 * containsKey first, so here null means the key maps to null.
 */
package com.lanrofen.gateway.webapi.rest.specification.dynamic;

import java.util.Map;
import java.util.Optional;

class DynamicValueExtractor {

    static <T> T extractOrDefault(String key, Map<String, T> valuesByKey, T defaultValue) {
        return Optional.ofNullable(valuesByKey.get(key))
            .orElse(defaultValue);
    }

    static <T> T extractOrThrow(String key, Map<String, T> valuesByKey, IllegalStateException illegalStateException) {
        return Optional.ofNullable(valuesByKey.get(key))
            .orElseThrow(() -> illegalStateException);
    }
}
