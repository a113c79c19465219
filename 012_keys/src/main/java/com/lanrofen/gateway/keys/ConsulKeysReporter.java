/*
 * Compares the Consul paths derived from the pom with the keys Consul returns. When any path is
 * absent, it logs the absent paths and throws ConsulKeysMissingException.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.ConsulKeysMissingException;

import java.util.ArrayList;
import java.util.List;

public class ConsulKeysReporter {

    private final PomConfigurationKeysLoader pomConfigurationKeysLoader;
    private final ConsulKeysClient consulKeysClient;

    public ConsulKeysReporter(PomConfigurationKeysLoader pomConfigurationKeysLoader, ConsulKeysClient consulKeysClient) {
        this.pomConfigurationKeysLoader = pomConfigurationKeysLoader;
        this.consulKeysClient = consulKeysClient;
    }

    public void report() throws ConsulKeysMissingException {

        // Only infrastructure and remote-service entries take part, because loadKeyPaths leaves
        // out test keys. An empty Consul response makes every path count as missing.
        List<String> missingKeys = findMissingKeys(pomConfigurationKeysLoader.loadKeyPaths(), consulKeysClient.retrieveConsulKeys());

        if (missingKeys.size() > 0) {
            ConfigurationKeysLogger.logMissingConsulKeys(missingKeys);
            throw new ConsulKeysMissingException();
        }
    }

    /**
     * Keeps pom order and repeats duplicates. Matching is exact and case-sensitive, so
     * "webapi/cache/name" does not match "webapi/cache/name/".
     */
    private List<String> findMissingKeys(List<String> configurationKeys, List<String> consulKeys) {

        List<String> missingKeys = new ArrayList<>();

        for(String key : configurationKeys) {
            if (!consulKeys.contains(key)) {
                missingKeys.add(key);
            }
        }

        return missingKeys;
    }

}
