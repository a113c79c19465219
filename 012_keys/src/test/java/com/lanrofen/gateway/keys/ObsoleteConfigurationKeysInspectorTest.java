/*
 * Checks that ObsoleteConfigurationKeysInspector rejects the four hazelcast group name and
 * password keys wherever they are declared.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.ObsoleteConfigurationKeysPresentException;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class ObsoleteConfigurationKeysInspectorTest {

    private static ObsoleteConfigurationKeysInspector inspector(String infrastructure, String test) {
        return new ObsoleteConfigurationKeysInspector(new PomConfigurationKeysLoader(
                RequiredConfigurationKeysMojoTest.project(infrastructure, test), new PomConfigurationKeysParser()));
    }

    @Test
    void failsOnGroupKeysOnly() {
        // Each key is tried once in the infrastructure list, with the spring-global/ prefix, and
        // once as the bare test key.
        for (String obsolete : new String[]{"hazelcast.infrastructure.1.group.name", "hazelcast.infrastructure.1.group.password",
                "hazelcast.application.1.group.name", "hazelcast.application.1.group.password"}) {
            assertThatThrownBy(() -> inspector("spring-global/a, spring-global/" + obsolete, "").inspect())
                    .isInstanceOf(ObsoleteConfigurationKeysPresentException.class);
            assertThatThrownBy(() -> inspector("spring-global/a", obsolete).inspect())
                    .isInstanceOf(ObsoleteConfigurationKeysPresentException.class);
        }
        // Near matches pass: a cluster.name key, the bare group key, and a group.name key with a
        // suffix, so only whole keys count as obsolete.
        assertThatCode(() -> inspector("spring-global/hazelcast.application.2.cluster.name, spring-global/hazelcast.application.1.group",
                "hazelcast.application.1.group.name.old").inspect()).doesNotThrowAnyException();
    }
}
