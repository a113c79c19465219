/*
 * Runs the module's auto-configurations in an ApplicationContextRunner and calls a BackEndStub
 * server through the RestTemplateFactory and HttpClientFactory beans of each context. Key stores
 * for a server side and a gateway side are made once with the JDK's keytool in a shared temporary
 * directory, each truststore holding the other side's certificate. The tests cover OAuth2 client
 * credentials, mutual TLS with global and per-invocation settings and the order between them, and
 * the refusal of a self-made certificate carrying the enterprise root's name.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.webapi.core.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractMutualAuthInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractOAuth2InvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.MutualAuthenticationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.HttpClientFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.RestTemplateFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.ssl.TrustCharterEnterpriseRootIssuedStrategy;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.autoconfigure.web.client.RestTemplateAutoConfiguration;
import org.springframework.boot.test.context.assertj.AssertableApplicationContext;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.io.support.SpringFactoriesLoader;
import org.springframework.util.ClassUtils;
import org.springframework.web.client.ResourceAccessException;

class RestTemplateFactoryAutoConfigurationTest {

    /**
     * Posted as a Map, which the template's message converters write out as the JSON body.
     */
    private static final Map<String, Map<String, String>> GET_ACCOUNT =
            Map.of("getAccountRequest", Map.of("divisionID", "NTX.001", "accountNumber", "8260100"));
    /**
     * One password for every store, added to each keytool call and given to the stub and the
     * properties.
     */
    private static final String PASSWORD = "changeit";

    @TempDir
    static Path stores;

    static class OAuth2Properties extends AbstractOAuth2InvocationProperties {
    }

    static class MutualAuthProperties extends AbstractMutualAuthInvocationProperties {
    }

    /** The auto-configurations this module registers in META-INF/spring.factories, beside Boot's that an application has. */
    private final ApplicationContextRunner runner = new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(
            ConfigurationPropertiesAutoConfiguration.class, RestTemplateAutoConfiguration.class)).withConfiguration(AutoConfigurations.of(
            SpringFactoriesLoader.loadFactoryNames(EnableAutoConfiguration.class, null).stream()
                    .filter(name -> name.startsWith(RestTemplateFactoryAutoConfiguration.class.getPackageName()))
                    .map(name -> ClassUtils.resolveClassName(name, null)).toArray(Class<?>[]::new)));
    private final WebApiTransaction tx = WebApiTransaction.builder().withTransaction(Transaction.create("test")).withApplicationId("test").build();
    private HttpServer backEnd;

    /** A key pair for each side, and for each a truststore holding the other's certificate. */
    @BeforeAll
    static void makeStores() throws Exception {
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-keystore", "server.p12");
        keytool("-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-dname", "CN=gateway", "-keystore", "gateway.p12");
        // Each certificate is exported and imported into the other side's truststore, so the
        // gateway trusts the server and the server trusts the gateway's key.
        keytool("-exportcert", "-alias", "server", "-keystore", "server.p12", "-file", "server.cer");
        keytool("-exportcert", "-alias", "gateway", "-keystore", "gateway.p12", "-file", "gateway.cer");
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", "server.cer", "-keystore", "gateway-trust.p12");
        keytool("-importcert", "-noprompt", "-alias", "gateway", "-file", "gateway.cer", "-keystore", "server-trust.p12");
    }

    private static void keytool(String... arguments) throws IOException, InterruptedException {
        // Uses the keytool of the running JDK, found under java.home.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(arguments));
        // Every call gets the PKCS12 store type and the shared password; the process runs in the
        // temporary directory, so bare file names land there.
        command.addAll(List.of("-storetype", "PKCS12", "-storepass", PASSWORD));
        Process process = new ProcessBuilder(command).directory(stores.toFile()).redirectErrorStream(true).start();
        // Standard error is merged in and all output is read before waitFor, so the process cannot
        // stall on a full pipe; the text becomes the assertion's message if keytool exits
        // non-zero.
        String output = new String(process.getInputStream().readAllBytes());
        assertThat(process.waitFor()).as(output).isZero();
    }

    private static String store(String name) {
        // A file: URL, the form the store location properties take here.
        return "file:" + stores.resolve(name);
    }

    @AfterEach
    void stopBackEnd() {
        // The certificate test never starts a back end, so backEnd can be null.
        if (backEnd != null) {
            backEnd.stop(0);
        }
    }

    private String startBackEnd(String scheme, String... options) throws Exception {
        backEnd = BackEndStub.start(0, BackEndStub.class.getResourceAsStream("/backend-seed.json"), options);
        // The URL uses the port the stub actually bound, with http or https as the test needs.
        return scheme + "://127.0.0.1:" + backEnd.getAddress().getPort();
    }

    private JsonNode getAccount(AssertableApplicationContext context, AbstractInvocationProperties properties) {
        // No reporter is passed; a new client and template are made on each call, so property
        // changes between calls in one context take effect.
        return context.getBean(RestTemplateFactory.class)
                .create(properties, context.getBean(HttpClientFactory.class).createClient("test", properties), null, tx)
                .postForObject(properties.getEndpointUrl(), GET_ACCOUNT, JsonNode.class);
    }

    @Test
    void oauth2ClientCredentialsTokenIsFetchedAndSentAsBearerToken() throws Exception {
        // Characters that URL-encoding would change: the token endpoint takes the credentials as they come.
        String url = startBackEnd("http", "--client", "gateway:s3c+r/t=@1", "--require-token");
        OAuth2Properties properties = new OAuth2Properties();
        properties.setEndpointUrl(url + "/spectrum-core/account");
        properties.getOauth2().setProvider("back-end");
        properties.getOauth2().getClientCredentials().setClientId("gateway");
        properties.getOauth2().getClientCredentials().setClientSecret("s3c+r/t=@1");
        // The token endpoint is the stub itself, at its token path.
        properties.getOauth2().getClientCredentials().setAccessTokenUri(url + BackEndStub.TOKEN_PATH);
        properties.getOauth2().getClientCredentials().setScopes(Set.of("accounts"));

        runner.run(context -> assertThat(getAccount(context, properties).at("/getAccountResponse/account/accountNumber").asText())
                .isEqualTo("8260100"));
    }

    @Test
    void mutualAuthenticationPresentsTheGlobalKeystoreUnlessTheInvocationsComeFirst() throws Exception {
        String url = startBackEnd("https", "--keystore", stores.resolve("server.p12").toString(), "--keystore-password", PASSWORD,
                "--truststore", stores.resolve("server-trust.p12").toString(), "--truststore-password", PASSWORD);
        MutualAuthProperties properties = new MutualAuthProperties();
        properties.setEndpointUrl(url + "/spectrum-core/account");

        // All four global keys under entry 1: the gateway's key pair and a truststore holding the
        // server's certificate.
        runner.withPropertyValues("service.mutual-authentication.1.web-api-keystore.location=" + store("gateway.p12"),
                "service.mutual-authentication.1.web-api-keystore.password=" + PASSWORD,
                "service.mutual-authentication.1.remote-service-truststore.location=" + store("gateway-trust.p12"),
                "service.mutual-authentication.1.remote-service-truststore.password=" + PASSWORD).run(context -> {
            // The invocation has no mutual authentication of its own yet, so the global keystore
            // is presented.
            assertThat(getAccount(context, properties).at("/getAccountResponse/account/accountNumber").asText()).isEqualTo("8260100");

            // The server's own key is not one the back end trusts from a client.
            MutualAuthenticationProperties untrusted = new MutualAuthenticationProperties();
            untrusted.getWebApiKeystore().setLocation(store("server.p12"));
            untrusted.getWebApiKeystore().setPassword(PASSWORD);
            untrusted.getRemoteServiceTruststore().setLocation(store("gateway-trust.p12"));
            untrusted.getRemoteServiceTruststore().setPassword(PASSWORD);
            properties.setMutualAuthentication(untrusted);
            // Still succeeds: without the priority flag the global settings are used ahead of the
            // invocation's untrusted ones.
            assertThat(getAccount(context, properties).at("/getAccountResponse/account/accountNumber").asText()).isEqualTo("8260100");
            properties.setInvocationMutualAuthPropertiesPrioritizedOverGlobal(true);
            // With the flag set the server's key is presented, the back end refuses it, and the
            // template reports the failed handshake as ResourceAccessException.
            assertThatThrownBy(() -> getAccount(context, properties)).isInstanceOf(ResourceAccessException.class);
        });

        // Without all four keys there are no global settings, and an invocation without its own cannot connect.
        properties.setInvocationMutualAuthPropertiesPrioritizedOverGlobal(false);
        // The truststore password is the key left out.
        runner.withPropertyValues("service.mutual-authentication.1.web-api-keystore.location=" + store("gateway.p12"),
                "service.mutual-authentication.1.web-api-keystore.password=" + PASSWORD,
                "service.mutual-authentication.1.remote-service-truststore.location=" + store("gateway-trust.p12")).run(context -> {
            assertThat(context).doesNotHaveBean(MutualAuthenticationProperties.class);
            // The failure is a ConfigurationException, not the ResourceAccessException of a
            // refused handshake.
            assertThatThrownBy(() -> getAccount(context, properties)).isInstanceOf(ConfigurationException.class);
        });
    }

    @Test
    void aSelfMadeCertificateBearingTheEnterpriseRootsNameIsNotTrusted() throws Exception {
        // A self-signed certificate whose distinguished name copies the enterprise root's, in its
        // own keystore.
        keytool("-genkeypair", "-alias", "root", "-keyalg", "RSA", "-dname", "CN=Sample Enterprise Root CA, DC=CORP, DC=SAMPLECORP, DC=example",
                "-keystore", "root.p12");
        // KeyStore.getInstance with a file works out the store type from the file's contents.
        X509Certificate root = (X509Certificate) KeyStore.getInstance(stores.resolve("root.p12").toFile(), PASSWORD.toCharArray())
                .getCertificate("root");

        // A chain of only this certificate, with an RSA auth type, must be refused: bearing the
        // root's name does not make a certificate trusted.
        assertThatThrownBy(() -> new TrustCharterEnterpriseRootIssuedStrategy().isTrusted(new X509Certificate[] {root}, "RSA"))
                .isInstanceOf(CertificateException.class);
    }
}
