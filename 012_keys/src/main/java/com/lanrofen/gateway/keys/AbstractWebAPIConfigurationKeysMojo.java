/*
 * Gives every configuration-key goal a shared entry point: Maven calls execute, which skips the
 * project when its artifact id appears in excludedProjects and otherwise hands control to the
 * subclass's executeMojo.
 */
package com.lanrofen.gateway.keys;

import java.util.List;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

public abstract class AbstractWebAPIConfigurationKeysMojo extends AbstractMojo {

    @Parameter(defaultValue = "${project}", readonly = true)
    protected MavenProject project;

    /**
     * Artifact ids to skip. When the list is not configured it stays null and no project is
     * skipped.
     */
    @Parameter(readonly = true)
    private List<String> excludedProjects;

    public final void execute() throws MojoExecutionException, MojoFailureException {

        if (isExcludedProject()) {
            getLog().info(String.format("%s is an excluded project, returning", project.getArtifactId()));
        } else {
            executeMojo();
        }
    }

    private boolean isExcludedProject() {
        return excludedProjects != null && excludedProjects.contains(project.getArtifactId());
    }

    protected abstract void executeMojo() throws MojoExecutionException, MojoFailureException;

}
