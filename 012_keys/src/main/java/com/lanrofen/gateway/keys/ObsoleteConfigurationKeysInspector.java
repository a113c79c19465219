/*
 * Rejects poms that still declare any of four fixed Hazelcast group name and password keys.
 * inspect loads the bare key names from the pom and collects each one that exactly equals a listed
 * constant. It then logs them and throws ObsoleteConfigurationKeysPresentException.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.ObsoleteConfigurationKeysPresentException;
import com.lanrofen.gateway.keys.exception.PomConfigurationKeyFormatException;

import java.util.ArrayList;
import java.util.List;

public class ObsoleteConfigurationKeysInspector {

    final static String HAZELCAST_INFRASTRUCTURE_1_GROUP_NAME_KEY_NAME = "hazelcast.infrastructure.1.group.name";
    final static String HAZELCAST_INFRASTRUCTURE_1_GROUP_PASSWORD_KEY_NAME = "hazelcast.infrastructure.1.group.password";

    final static String HAZELCAST_APPLICATION_1_GROUP_NAME_KEY_NAME = "hazelcast.application.1.group.name";
    final static String HAZELCAST_APPLICATION_1_GROUP_PASSWORD_KEY_NAME = "hazelcast.application.1.group.password";

    private final PomConfigurationKeysLoader pomConfigurationKeysLoader;

    public ObsoleteConfigurationKeysInspector(PomConfigurationKeysLoader pomConfigurationKeysLoader) {
        this.pomConfigurationKeysLoader = pomConfigurationKeysLoader;
    }

    public void inspect() throws PomConfigurationKeyFormatException, ObsoleteConfigurationKeysPresentException {


        // loadKeys strips the namespace before the slash, so an entry
        // "cache/hazelcast.application.1.group.name" matches. A test-configuration-keys entry is
        // compared whole. A malformed entry throws PomConfigurationKeyFormatException here, before
        // any comparison runs.
        List<String> pomKeys = pomConfigurationKeysLoader.loadKeys();
        List<String> obsoleteKeys = new ArrayList<>();

        // A key declared twice is reported twice. Comparison uses exact equality, so a name with
        // different case does not match.
        for(String pomKey : pomKeys) {
            if (HAZELCAST_INFRASTRUCTURE_1_GROUP_NAME_KEY_NAME.equals(pomKey) || HAZELCAST_INFRASTRUCTURE_1_GROUP_PASSWORD_KEY_NAME.equals(pomKey)
                    || HAZELCAST_APPLICATION_1_GROUP_NAME_KEY_NAME.equals(pomKey) || HAZELCAST_APPLICATION_1_GROUP_PASSWORD_KEY_NAME.equals(pomKey)) {
                obsoleteKeys.add(pomKey);
            }
        }

        if (!obsoleteKeys.isEmpty()) {
            ConfigurationKeysLogger.logObsoleteConfigurationKeys(obsoleteKeys);
            throw new ObsoleteConfigurationKeysPresentException();
        }
    }

}
