/*
 * Looks up a key in a map and turns a missing or null entry into the given default or the supplied
 * exception; callers build the exception before the lookup, even when it is not thrown.
 */
package com.lanrofen.gateway.webapi.validation.schema.dynamic;

import java.util.Map;
import java.util.Optional;

class DynamicValueExtractor {

    static <T> T extractOrDefault(String key, Map<String, T> valuesByKey, T defaultValue) {
        return Optional.ofNullable(valuesByKey.get(key)).orElse(defaultValue);
    }

    static <T> T extractOrThrow(String key, Map<String, T> valuesByKey, IllegalStateException ex) {
        return Optional.ofNullable(valuesByKey.get(key)).orElseThrow(() ->
                ex
        );
    }
}
