/*
 * Builds Hazelcast Config objects, either unnamed or with a given instance name, each with the
 * same license key set.
 */
package com.lanrofen.gateway.data.test;

import com.hazelcast.config.Config;

public class EnterpriseConfigFactory {

    private static final String LICENSE_KEY = "YOUR_HAZELCAST_LICENSE_KEY";

    /**
     * The constructor is private, so only the static factory methods are used.
     */
    private EnterpriseConfigFactory() {}

    public static Config createAnonymous() {
        Config config = new Config();
        config.setLicenseKey(LICENSE_KEY);
        return config;
    }

    public static Config createNamed(String instanceName) {
        Config config = new Config(instanceName);
        config.setLicenseKey(LICENSE_KEY);
        return config;
    }
}
