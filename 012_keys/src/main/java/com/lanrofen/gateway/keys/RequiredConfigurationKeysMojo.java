/*
 * Defines the configuration-keys goal: it loads the test properties file, then runs
 * RequiredConfigurationKeysInspector against the pom's declared keys. A missing key or a malformed
 * entry fails the build with MojoExecutionException. Success is logged only when the inspector
 * returns normally.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.PomConfigurationKeyFormatException;
import com.lanrofen.gateway.keys.exception.RequiredConfigurationKeysMissingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "configuration-keys", defaultPhase = LifecyclePhase.COMPILE)
public class RequiredConfigurationKeysMojo extends AbstractWebAPIConfigurationKeysMojo {

    /**
     * The file is optional; when it is absent, no test keys are required.
     */
    @Parameter(defaultValue = "src/test/resources/test.properties")
    private File testProperties;

    @Override
    protected void executeMojo() throws MojoExecutionException {

        try {
            // loadTestProperties runs first, so an unreadable file stops the goal before any pom
            // keys are parsed.
            RequiredConfigurationKeysLoader requiredKeysLoader = new RequiredConfigurationKeysLoader(project, loadTestProperties());
            PomConfigurationKeysLoader pomKeysLoader = new PomConfigurationKeysLoader(project, new PomConfigurationKeysParser());

            RequiredConfigurationKeysInspector inspector = new RequiredConfigurationKeysInspector(requiredKeysLoader, pomKeysLoader);
            inspector.inspect();

            getLog().info("Congratulations all required configuration keys have been declared in pom.xml");

        } catch(PomConfigurationKeyFormatException | RequiredConfigurationKeysMissingException e) {
            throw new MojoExecutionException("Exception validating required configuration keys", e);
        }

    }

    private Properties loadTestProperties() throws MojoExecutionException {

        Properties properties = new Properties();

        // A missing file yields an empty Properties object rather than an error. A file that
        // exists but cannot be read fails the goal.
        if (testProperties.exists()) {
            try (FileInputStream inputStream = new FileInputStream(testProperties)) {
                properties.load(inputStream);
            } catch (IOException e) {
                throw new MojoExecutionException("Unable to load test.properties. The files exists, but was unable to load it", e);
            }
        }

        return properties;
    }
}
