/*
 * Reads the three key-list properties of the pom and turns them into either bare key names or
 * Consul paths. loadKeys serves the required and obsolete checks: it yields the key part of each
 * infrastructure and remote-service entry, plus each test entry as written. loadKeyPaths serves
 * the Consul report: it yields "webapi/"-prefixed paths for infrastructure and remote-service
 * entries only. Both methods log each group before returning.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.PomConfigurationKeyFormatException;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.project.MavenProject;

public class PomConfigurationKeysLoader {

    protected static final String WEBAPI_PREFIX = "webapi/";
    /**
     * These names are looked up in the project's properties. An absent property gives null, which
     * the parser turns into an empty list.
     */
    protected static String INFRASTRUCTURE_CONFIG_KEYS = "infrastructure-configuration-keys";
    protected static String REMOTE_SERVICE_CONFIG_KEYS = "remote-service-configuration-keys";
    protected static String TEST_CONFIG_KEYS = "test-configuration-keys";

    private final MavenProject mavenProject;
    private final PomConfigurationKeysParser parser;

    public PomConfigurationKeysLoader(MavenProject mavenProject, PomConfigurationKeysParser parser) {
        this.mavenProject = mavenProject;
        this.parser = parser;
    }

    public List<String> loadKeys() throws PomConfigurationKeyFormatException {

        // A format error in either of the first two properties aborts the whole load before
        // anything is logged.
        List<String> infrastructureKeys = parser.parseKeys(mavenProject.getProperties().getProperty(INFRASTRUCTURE_CONFIG_KEYS));
        List<String> remoteServiceKeys = parser.parseKeys(mavenProject.getProperties().getProperty(REMOTE_SERVICE_CONFIG_KEYS));
        // Test entries skip the namespace split, so they are kept whole and never raise a format
        // error.
        List<String> testKeys = parser.parseKeyPaths(mavenProject.getProperties().getProperty(TEST_CONFIG_KEYS));

        ConfigurationKeysLogger.logPomConfigurationKeys(INFRASTRUCTURE_CONFIG_KEYS, infrastructureKeys);
        ConfigurationKeysLogger.logPomConfigurationKeys(REMOTE_SERVICE_CONFIG_KEYS, remoteServiceKeys);
        ConfigurationKeysLogger.logPomConfigurationKeys(TEST_CONFIG_KEYS, testKeys);

        List<String> keys = new ArrayList<>();
        keys.addAll(infrastructureKeys);
        keys.addAll(remoteServiceKeys);
        keys.addAll(testKeys);

        return keys;
    }

    public List<String> loadKeyPaths() {

        List<String> infrastructureKeyPaths = parser.parseKeyPaths(mavenProject.getProperties().getProperty(INFRASTRUCTURE_CONFIG_KEYS));
        List<String> remoteServiceKeyPaths = parser.parseKeyPaths(mavenProject.getProperties().getProperty(REMOTE_SERVICE_CONFIG_KEYS));

        // The entries are logged in their raw "namespace/key" form, before formatting.
        ConfigurationKeysLogger.logPomConfigurationKeys(INFRASTRUCTURE_CONFIG_KEYS, infrastructureKeyPaths);
        ConfigurationKeysLogger.logPomConfigurationKeys(REMOTE_SERVICE_CONFIG_KEYS, remoteServiceKeyPaths);

        List<String> keyPaths = new ArrayList<>();
        keyPaths.addAll(formatPaths(infrastructureKeyPaths));
        keyPaths.addAll(formatPaths(remoteServiceKeyPaths));

        return keyPaths;
    }

    private List<String> formatPaths(List<String> keyPaths) {

        List<String> formattedKeyPaths = new ArrayList<>();

        // Turns "namespace.key" into the Consul path "webapi/namespace/key"
        for(String key : keyPaths) {
            // The existing slash and every dot both become path separators. For example,
            // "cache/hazelcast.application.2.cluster.name" becomes
            // "webapi/cache/hazelcast/application/2/cluster/name".
            formattedKeyPaths.add(WEBAPI_PREFIX + key.replace(".", "/"));
        }

        return formattedKeyPaths;
    }
}
