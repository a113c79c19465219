/*
 * Runs ConsulKeysReporter and ConsulKeysClient against a Consul stub on a local port that requires
 * a token. Keys are added by HTTP PUT between reports, to see when the reporter stops throwing
 * ConsulKeysMissingException.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.ConsulKeysMissingException;
import com.lanrofen.gateway.stubs.ConsulStub;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class ConsulKeysReporterTest {

    private final CloseableHttpClient http = HttpClients.createDefault();
    /**
     * Port 0 lets the stub take any free port; JUnit creates a fresh instance per test by default,
     * so each test gets its own stub and client.
     */
    private final HttpServer consul = start();
    /**
     * Lists the keys stored under the webapi/ prefix.
     */
    private final String url = "http://127.0.0.1:" + consul.getAddress().getPort() + "/v1/kv/webapi/?keys";

    /**
     * This field initializer cannot throw a checked exception, so a failed start is rethrown
     * unchecked.
     */
    private static HttpServer start() {
        try {
            return ConsulStub.start(0, "token");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterEach
    void stop() throws Exception {
        consul.stop(0);
        http.close();
    }

    private void put(String key) throws Exception {
        HttpPut request = new HttpPut("http://127.0.0.1:" + consul.getAddress().getPort() + "/v1/kv/" + key);
        request.setHeader("X-Consul-Token", "token");
        http.execute(request).close();
    }

    private ConsulKeysReporter reporter(String token) {
        // Declares the infrastructure key security.1.verification-json-web-key and the test key
        // not.a.path, then adds the remote key billing/timeout. As the tests show, only the first
        // and last must exist in Consul, at webapi/ followed by the key with its dots turned into
        // slashes.
        MavenProject project = RequiredConfigurationKeysMojoTest.project("spring-global/security.1.verification-json-web-key", "not.a.path");
        project.getProperties().setProperty("remote-service-configuration-keys", "billing/timeout");
        return new ConsulKeysReporter(new PomConfigurationKeysLoader(project, new PomConfigurationKeysParser()),
                new ConsulKeysClient(http, url, token));
    }

    @Test
    void reportsDeclaredPathsMissingFromConsul() throws Exception {
        // Empty store: both keys are missing.
        assertThatThrownBy(() -> reporter("token").report()).isInstanceOf(ConsulKeysMissingException.class);

        put("webapi/spring-global/security/1/verification-json-web-key");
        assertThat(new ConsulKeysClient(http, url, "token").retrieveConsulKeys())
                .containsExactly("webapi/spring-global/security/1/verification-json-web-key");
        // With one of the two keys stored, the report still fails.
        assertThatThrownBy(() -> reporter("token").report()).isInstanceOf(ConsulKeysMissingException.class);

        put("webapi/billing/timeout");
        assertThatCode(() -> reporter("token").report()).doesNotThrowAnyException();
    }

    @Test
    void refusedTokenOrNoAnswerYieldsNoKeys() throws Exception {
        put("webapi/spring-global/security/1/verification-json-web-key");
        put("webapi/billing/timeout");
        // A refused token yields an empty list, not an exception, so the report fails as if no key
        // were stored.
        assertThat(new ConsulKeysClient(http, url, "wrong").retrieveConsulKeys()).isEmpty();
        assertThatThrownBy(() -> reporter("wrong").report()).isInstanceOf(ConsulKeysMissingException.class);

        consul.stop(0);
        // With the stub stopped, the client again returns an empty list rather than throwing.
        assertThat(new ConsulKeysClient(http, url, "token").retrieveConsulKeys()).isEmpty();
    }
}
