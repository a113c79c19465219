/*
 * Defines the obsolete-configuration-keys goal, which runs ObsoleteConfigurationKeysInspector over
 * the project's pom properties.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.ObsoleteConfigurationKeysPresentException;
import com.lanrofen.gateway.keys.exception.PomConfigurationKeyFormatException;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;

@Mojo(name = "obsolete-configuration-keys", defaultPhase = LifecyclePhase.COMPILE)
public class ObsoleteConfigurationKeysMojo extends AbstractWebAPIConfigurationKeysMojo {

    @Override
    protected void executeMojo() throws MojoExecutionException, MojoFailureException {
        
        try {

            PomConfigurationKeysLoader pomKeysLoader = new PomConfigurationKeysLoader(project, new PomConfigurationKeysParser());
            ObsoleteConfigurationKeysInspector inspector = new ObsoleteConfigurationKeysInspector(pomKeysLoader);
            inspector.inspect();

            // Reached only when inspect returns without throwing.
            getLog().info("Congratulations, no obsolete configuration keys have been declared in pom.xml");

        } catch(PomConfigurationKeyFormatException | ObsoleteConfigurationKeysPresentException e) {
            throw new MojoExecutionException("Exception validating obsolete configuration keys", e);
        }

    }

}
