/*
 * Splits a comma-separated property value into trimmed entries. parseKeys validates
 * "namespace/key" pairs and keeps only the key, while parseKeyPaths keeps each entry whole. A null
 * value yields an empty list in both cases.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.PomConfigurationKeyFormatException;

import java.util.ArrayList;
import java.util.List;

public class PomConfigurationKeysParser {

    /**
     * The regex matches a literal comma. String.split drops trailing empty entries, so a trailing
     * comma is harmless.
     */
    private static final String ENTRY_SEPARATOR = "\\,";
    private static final String NAMESPACE_KEY_PAIR_SEPARATOR = "/";

    public List<String> parseKeys(String properties) throws PomConfigurationKeyFormatException {

        List<String> keys = new ArrayList<>();

        if (properties != null) {
            String[] entries = properties.split(ENTRY_SEPARATOR);

            for (String entry : entries) {

                String[] namespaceKeyPair = entry.split(NAMESPACE_KEY_PAIR_SEPARATOR);

                // Splitting on slashes must leave exactly two parts once trailing empty parts are
                // dropped. "ns/key" passes, while "a/b/c", "ns/", an empty property value and the
                // empty entry inside ",," all fail.
                if (namespaceKeyPair.length != 2) {
                    throw new PomConfigurationKeyFormatException(entry);
                }

                keys.add(namespaceKeyPair[1].trim());
            }
        }

        return keys;
    }

    public List<String> parseKeyPaths(String properties) {

        List<String> keys = new ArrayList<>();

        if (properties != null) {
            String[] entries = properties.split(ENTRY_SEPARATOR);

            for (String key : entries) {
                keys.add(key.trim());
            }
        }

        return keys;
    }
}
