/*
 * Defines the configuration-keys-report goal, which checks that each key path declared in the pom
 * exists in Consul. It wires a pom loader and an HTTP client into ConsulKeysReporter and runs the
 * report once.
 */
package com.lanrofen.gateway.keys;

import com.lanrofen.gateway.keys.exception.ConsulKeysMissingException;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "configuration-keys-report", defaultPhase = LifecyclePhase.COMPILE)
public class ConsulKeysReportMojo extends AbstractWebAPIConfigurationKeysMojo {

    @Parameter(defaultValue = "https://consul.preprod.example/v1/kv/webapi/?keys")
    private String consulUrl;

    @Parameter(defaultValue = "CONSUL_ACL_TOKEN_PLACEHOLDER")
    private String consulACLToken;

    @Override
    protected void executeMojo() {
        // The default HTTP client is closed when this block exits, after the report is done with
        // it.
        try (CloseableHttpClient closeableHttpClient = HttpClients.createDefault()) {

            PomConfigurationKeysLoader pomKeysLoader = new PomConfigurationKeysLoader(project, new PomConfigurationKeysParser());
            ConsulKeysClient consulKeysClient = new ConsulKeysClient(closeableHttpClient, consulUrl, consulACLToken);
            ConsulKeysReporter reporter = new ConsulKeysReporter(pomKeysLoader, consulKeysClient);
            reporter.report();

            getLog().info("Congratulations all required configuration keys have been added to Consul Key Value storage");

        } catch(ConsulKeysMissingException e) {
            getLog().warn(e);
        } catch(Throwable e) {
            getLog().error("Exception unable to complete Consul Keys report.", e);
        }
    }
}
