/*
 * Tests the required-key check behind RequiredConfigurationKeysMojo. Keys needed by certain
 * starter dependencies, and names found in the test properties, must appear among the keys
 * declared in the POM properties. Malformed entries are rejected. The shared project helper builds
 * the in-memory Maven project that the other key tests also use.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.PomConfigurationKeyFormatException;
import com.lanrofen.gateway.keys.exception.RequiredConfigurationKeysMissingException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.maven.model.Dependency;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class RequiredConfigurationKeysMojoTest {

    private static final String DECLARED = "spring-global/security.1.verification-json-web-key, "
            + "spring-global/hazelcast.application.2.cluster.name, spring-global/hazelcast.application.2.cluster.password";

    /**
     * Writes the two POM key lists as project properties and adds one dependency per starter
     * artifact id.
     */
    static MavenProject project(String infrastructure, String test, String... starters) {
        MavenProject project = new MavenProject();
        project.setArtifactId("sample");
        project.getProperties().setProperty("infrastructure-configuration-keys", infrastructure);
        project.getProperties().setProperty("test-configuration-keys", test);
        for (String starter : starters) {
            Dependency dependency = new Dependency();
            dependency.setArtifactId(starter);
            project.getModel().addDependency(dependency);
        }
        return project;
    }

    /**
     * Builds the test properties from the given names, then runs the inspector over them and the
     * POM keys.
     */
    private static void inspect(MavenProject project, String... testPropertyNames) throws Exception {
        Properties testProperties = new Properties();
        for (String name : testPropertyNames) {
            testProperties.setProperty(name, "value");
        }
        new RequiredConfigurationKeysInspector(new RequiredConfigurationKeysLoader(project, testProperties),
                new PomConfigurationKeysLoader(project, new PomConfigurationKeysParser())).inspect();
    }

    @Test
    void requiresStarterAndTestPropertyKeys() throws Exception {
        String[] starters = {"webapi-webmvc-starter", "webapi-application-cache-starter"};
        // With both starters, the three keys in DECLARED pass; without starters, any
        // infrastructure list passes.
        inspect(project(DECLARED, "sample.greeting", starters), "sample.greeting");
        inspect(project("spring-global/other", "sample.greeting"), "sample.greeting");

        // Declaring only cluster.name leaves keys that the starters require missing.
        assertThatThrownBy(() -> inspect(project("spring-global/hazelcast.application.2.cluster.name", "sample.greeting", starters), "sample.greeting"))
                .isInstanceOf(RequiredConfigurationKeysMissingException.class);
        // The test property sample.greeting is not among the declared test keys, so it counts as
        // missing.
        assertThatThrownBy(() -> inspect(project(DECLARED, "sample.other", starters), "sample.greeting"))
                .isInstanceOf(RequiredConfigurationKeysMissingException.class);
    }

    @Test
    void malformedEntryIsNamedWhole() {
        // A key part with two slashes and an entry with no slash are both rejected, and the
        // message quotes the whole entry before '. All keys'.
        for (String entry : new String[]{"billing/read/timeout", "billing"}) {
            assertThatThrownBy(() -> inspect(project("spring-global/a, " + entry, "")))
                    .isInstanceOf(PomConfigurationKeyFormatException.class)
                    .hasMessageContaining(entry + ". All keys");
        }
    }

    @Test
    void mojoReadsTestPropertiesAndSkipsExcludedProjects(@TempDir Path dir) throws Exception {
        File testProperties = Files.writeString(dir.resolve("test.properties"), "sample.greeting=hello\n").toFile();
        RequiredConfigurationKeysMojo mojo = new RequiredConfigurationKeysMojo();
        // The properties file supplies sample.greeting while the POM declares only sample.other,
        // so execute fails with the missing-keys exception as its cause.
        mojo.project = project("spring-global/a", "sample.other");
        ReflectionTestUtils.setField(mojo, "testProperties", testProperties);

        assertThatThrownBy(mojo::execute).isInstanceOf(MojoExecutionException.class)
                .hasCauseInstanceOf(RequiredConfigurationKeysMissingException.class);

        // Excluding a different artifact id changes nothing.
        ReflectionTestUtils.setField(mojo, "excludedProjects", List.of("other"));
        assertThatThrownBy(mojo::execute).isInstanceOf(MojoExecutionException.class);

        // Listing the project's artifact id, sample, skips the check.
        ReflectionTestUtils.setField(mojo, "excludedProjects", List.of("other", "sample"));
        assertThatCode(mojo::execute).doesNotThrowAnyException();

        mojo.project.getProperties().setProperty("test-configuration-keys", "sample.greeting");
        // Once the key is declared, a null exclusion list is also accepted.
        ReflectionTestUtils.setField(mojo, "excludedProjects", null);
        assertThatCode(mojo::execute).doesNotThrowAnyException();
    }
}
