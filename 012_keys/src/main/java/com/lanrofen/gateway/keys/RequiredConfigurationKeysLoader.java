/*
 * Builds the list of keys a project must declare from two sources: fixed key names tied to
 * specific starter dependencies, and each property name in the test properties. The web MVC
 * starter adds the security verification key and the application cache starter adds the two
 * Hazelcast cluster keys. The lists are joined in that order and logged.
 */
package com.lanrofen.gateway.keys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.maven.model.Dependency;
import org.apache.maven.project.MavenProject;

public class RequiredConfigurationKeysLoader {

    final static String APPLICATION_CACHE_STARTER_ARTIFACT_ID = "webapi-application-cache-starter";
    final static String WEBMVC_STARTER_ARTIFACT_ID = "webapi-webmvc-starter";

    final static String ROUTER_SECURITY_VERIFICATION_KEY_NAME = "security.1.verification-json-web-key";

    final static String HAZELCAST_APPLICATION_CLUSTER_NAME_KEY_NAME = "hazelcast.application.2.cluster.name";
    final static String HAZELCAST_APPLICATION_CLUSTER_PASSWORD_KEY_NAME = "hazelcast.application.2.cluster.password";

    private final MavenProject mavenProject;
    /**
     * Only the property names are used, never their values. The object is empty when the test
     * properties file does not exist.
     */
    private final Properties testProperties;

    public RequiredConfigurationKeysLoader(MavenProject mavenProject, Properties testProperties) {
        this.mavenProject = mavenProject;
        this.testProperties = testProperties;
    }

    public List<String> loadKeys() {

        List<String> requiredConfigurationKeys = new ArrayList<>();

        requiredConfigurationKeys.addAll(loadWebMvcConfigurationKeys());
        requiredConfigurationKeys.addAll(loadHazelcastApplicationGridConfigurationKeys());
        requiredConfigurationKeys.addAll(loadTestPropertiesConfigurationKeys());

        ConfigurationKeysLogger.logRequiredConfigurationKeys(requiredConfigurationKeys);

        return requiredConfigurationKeys;
    }

    private Collection<? extends String> loadWebMvcConfigurationKeys() {

        List<String> keys = new ArrayList<>();

        // The break adds the key once even if the starter is listed more than once. Matching looks
        // only at the artifact id, not the group id or version.
        for(Dependency dependency : mavenProject.getDependencies()) {

            if(isWebMvcDependency(dependency)) {
                keys.add(ROUTER_SECURITY_VERIFICATION_KEY_NAME);
                break;
            }
        }

        return keys;
    }

    private boolean isWebMvcDependency(Dependency dependency) {
        return WEBMVC_STARTER_ARTIFACT_ID.equals(dependency.getArtifactId());
    }

    @SuppressWarnings("unchecked")
    private List<String> loadTestPropertiesConfigurationKeys() {
        // propertyNames also walks any defaults chained to this Properties object. Because
        // Properties is a hash table, the names come back in no fixed order.
        return (List) Collections.list(testProperties.propertyNames());
    }

    private List<String> loadHazelcastApplicationGridConfigurationKeys() {
        List<String> keys = new ArrayList<>();

        for(Dependency dependency : mavenProject.getDependencies()) {

            // Same single-match rule: the two Hazelcast keys are added together, at most once.
            if(isHazelcastApplicationGridDependency(dependency)) {
                keys.add(HAZELCAST_APPLICATION_CLUSTER_NAME_KEY_NAME);
                keys.add(HAZELCAST_APPLICATION_CLUSTER_PASSWORD_KEY_NAME);
                break;
            }
        }

        return keys;
    }

    private boolean isHazelcastApplicationGridDependency(Dependency dependency) {
        return APPLICATION_CACHE_STARTER_ARTIFACT_ID.equals(dependency.getArtifactId());

    }
}
