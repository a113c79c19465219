/*
 * Checks that every key the project needs is declared in the pom. inspect loads the required keys,
 * which come from dependencies and test properties, and the bare pom keys. It lists the required
 * keys absent from the pom, logs them and throws RequiredConfigurationKeysMissingException.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.PomConfigurationKeyFormatException;
import com.lanrofen.gateway.keys.exception.RequiredConfigurationKeysMissingException;

import java.util.ArrayList;
import java.util.List;

public class RequiredConfigurationKeysInspector {

    private final RequiredConfigurationKeysLoader requiredConfigurationKeysLoader;
    private final PomConfigurationKeysLoader pomConfigurationKeysLoader;

    public RequiredConfigurationKeysInspector(
            RequiredConfigurationKeysLoader requiredConfigurationKeysLoader,
            PomConfigurationKeysLoader pomConfigurationKeysLoader) {
        this.requiredConfigurationKeysLoader = requiredConfigurationKeysLoader;
        this.pomConfigurationKeysLoader = pomConfigurationKeysLoader;
    }

    public void inspect() throws PomConfigurationKeyFormatException, RequiredConfigurationKeysMissingException {

        List<String> requiredConfigurationKeys = requiredConfigurationKeysLoader.loadKeys();
        // Required keys are loaded and logged first, so a malformed pom entry fails only after the
        // required list has been printed.
        List<String> pomConfigurationKeys = pomConfigurationKeysLoader.loadKeys();

        List<String> missingKeys = findMissingKeys(requiredConfigurationKeys, pomConfigurationKeys);

        if (missingKeys.size() > 0) {
           ConfigurationKeysLogger.logMissingConfigurationKeys(missingKeys);
            throw new RequiredConfigurationKeysMissingException();
        }
    }

    /**
     * Uses exact matching through List.contains. The result keeps the required order and repeats a
     * key that is required twice, for example a test property named like a key a dependency
     * already adds.
     */
    private List<String> findMissingKeys(List<String> requiredConfigurationKeys, List<String> pomConfigurationKeys) {

        List<String> missingKeys = new ArrayList<>();

        for(String key : requiredConfigurationKeys) {
            if (!pomConfigurationKeys.contains(key)) {
                missingKeys.add(key);
            }
        }

        return missingKeys;
    }
}
