/*
 * Runs HTTPS calls against a back-end that demands a client certificate. The key and trust stores
 * are made with the JDK's keytool into a temporary directory before any test runs. Each side
 * trusts only the other's self-signed certificate. The first two tests build a REST template, one
 * from RestTemplateFactory and one from InvocationRestTemplateFactory, and expect the account
 * lookup to succeed only when the gateway's certificate is presented. The last test expects the
 * enterprise-root trust strategy to reject a self-made certificate that carries the root's name.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.webapi.config.serviceinvocation.CertificateAuthenticationStrategy;
import com.lanrofen.gateway.webapi.config.serviceinvocation.MutualAuthentication;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.network.SslContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.network.TrustCharterEnterpriseRootIssuedStrategy;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Both REST template factories against the back-end stand-in serving HTTPS that demands a client
 * certificate; the key stores are made with the JDK's keytool for each run. Also the enterprise
 * root trust strategy, which the enterprise-issued strategy's clients use.
 */
class MutualAuthenticationTest {

    /**
     * The request body posted in both template tests; the asserted response echoes this
     * accountNumber back.
     */
    private static final Map<String, Map<String, String>> GET_ACCOUNT =
            Map.of("getAccountRequest", Map.of("divisionID", "NTX.001", "accountNumber", "8260100"));

    @TempDir
    static Path stores;
    private static EncryptUtils encryptUtils;
    private static String url;
    private static HttpServer backEnd;

    /**
     * Runs keytool with the given arguments from inside the stores directory, so relative file
     * names land there; stderr is merged into stdout so a failure shows keytool's whole output as
     * the assertion's description.
     */
    private static void keytool(String... arguments) throws Exception {
        String[] command = new String[arguments.length + 1];
        // The keytool from the running JDK's own bin directory, so no separate installation is
        // needed.
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        Process keytool = new ProcessBuilder(command).directory(stores.toFile()).redirectErrorStream(true).start();
        // A nonzero exit code fails the test at once instead of leaving a missing store to surface
        // later.
        assertThat(keytool.waitFor()).as(new String(keytool.getInputStream().readAllBytes())).isZero();
    }

    /** A key pair in NAME.p12 and its certificate in the other side's trust store PEER-trust.p12. */
    private static void keyPair(String name, String peer) throws Exception {
        keytool("-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + name,
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", name + ".p12", "-storepass", "changeit");
        keytool("-exportcert", "-alias", name, "-keystore", name + ".p12", "-storepass", "changeit", "-file", name + ".cer");
        // Creates the peer's trust store if needed; for example, keyPair("backend", "gateway")
        // yields backend.p12, backend.cer and gateway-trust.p12.
        keytool("-importcert", "-noprompt", "-alias", name, "-file", name + ".cer", "-storetype", "PKCS12",
                "-keystore", peer + "-trust.p12", "-storepass", "changeit");
    }

    @BeforeAll
    static void startBackEnd() throws Exception {
        // Called once per side, so each side's trust store holds only the other side's
        // certificate.
        keyPair("backend", "gateway");
        keyPair("gateway", "backend");
        // The factories take encrypted store passwords, so the tests encrypt them with this
        // instance and hand the same instance to the factories.
        encryptUtils = new EncryptUtils("0123456789abcdef");
        // Port 0 lets the server pick a free port, which the URL below reads back; the back-end
        // serves responses from the seed file and requires a client certificate.
        backEnd = BackEndStub.start(0, BackEndStub.class.getResourceAsStream("/backend-seed.json"),
                "--keystore", stores.resolve("backend.p12").toString(), "--keystore-password", "changeit",
                "--truststore", stores.resolve("backend-trust.p12").toString(), "--truststore-password", "changeit");
        url = "https://127.0.0.1:" + backEnd.getAddress().getPort() + "/account";
    }

    @AfterAll
    static void stopBackEnd() {
        // A zero delay stops the server without waiting for open exchanges.
        backEnd.stop(0);
    }

    @Test
    void restTemplateFactoryAuthenticatesWithTheKeystoreAndOnlyThen() throws Exception {
        RestTemplateFactory factory = new RestTemplateFactory(new ObjectMapper(), encryptUtils);
        factory.setAuthenticationStrategy(RestTemplateFactory.AuthenticationStrategy.MUTUAL_AUTHENTICATION);
        RestTemplateFactory.MutualAuthentication mutual = factory.getMutualAuthentication();
        mutual.setCertificateStoreType("PKCS12");
        // The store path is the directory, and the keystore and truststore below are file names
        // resolved within it.
        mutual.setCertificateStorePath(stores.toString());
        mutual.setKeystoreFilename("gateway.p12");
        mutual.setKeystorePassword(encryptUtils.encrypt("changeit"));
        mutual.setTruststoreFilename("gateway-trust.p12");
        mutual.setTruststorePassword(encryptUtils.encrypt("changeit"));

        assertThat(factory.createTemplate().postForObject(url, GET_ACCOUNT, JsonNode.class)
                .at("/getAccountResponse/account/accountNumber").asText()).isEqualTo("8260100");

        RestTemplateFactory withoutCertificate = new RestTemplateFactory(new ObjectMapper(), encryptUtils);
        withoutCertificate.setAuthenticationStrategy(RestTemplateFactory.AuthenticationStrategy.SELF_SIGNED_CERTIFICATE);
        // The SELF_SIGNED_CERTIFICATE factory presents no client certificate, so the back-end
        // refuses the handshake; RestTemplate reports that I/O failure as ResourceAccessException.
        assertThatThrownBy(() -> withoutCertificate.createTemplate().postForObject(url, GET_ACCOUNT, JsonNode.class))
                .isInstanceOf(ResourceAccessException.class);
    }

    @Test
    void invocationTemplatesOfAMutualAuthenticationConfigurationPresentTheWebApisCertificate() throws Exception {
        RestServiceInvocation configuration = new RestServiceInvocation();
        configuration.setCertificateAuthenticationStrategy(CertificateAuthenticationStrategy.MUTUAL_AUTHENTICATION);
        MutualAuthentication mutualAuthentication = new MutualAuthentication();
        mutualAuthentication.setCertificateStorePath(stores.toString());
        // The web API's keystore is the gateway's own key pair, the certificate it presents to the
        // back-end.
        mutualAuthentication.setWebApiKeystoreFilename("gateway.p12");
        mutualAuthentication.setWebApiKeystorePassword(encryptUtils.encrypt("changeit"));
        // The remote service's store is the gateway's trust store, which holds the back-end's
        // certificate.
        mutualAuthentication.setRemoteServiceKeystoreFilename("gateway-trust.p12");
        mutualAuthentication.setRemoteServiceKeystorePassword(encryptUtils.encrypt("changeit"));
        configuration.setMutualAuthentication(mutualAuthentication);
        configuration.getCircuitBreaker().setThreadPoolSize(2);
        configuration.getHttpTimeouts().setConnectionMillis(2000L);
        configuration.getHttpTimeouts().setSocketMillis(10000L);
        UUID id = UUID.randomUUID();

        // The template is built from the configuration's mutual-authentication settings, with
        // SslContextFactory using the same EncryptUtils to read the encrypted passwords.
        RestTemplate template = new InvocationRestTemplateFactory(new HttpClientFactory(new SslContextFactory(encryptUtils)),
                new ResponseErrorHandlerFactory(new ObjectMapper())).createTemplate(new WebApiTransactionContext("test", "tester",
                "localhost", "http://127.0.0.1", new Transaction(id, id, null, "Test", null, new Date()), Map.of()), configuration, null);

        assertThat(template.postForObject(url, GET_ACCOUNT, JsonNode.class).at("/getAccountResponse/account/accountNumber").asText())
                .isEqualTo("8260100");
    }

    @Test
    void aSelfMadeCertificateBearingTheEnterpriseRootsNameIsNotTrusted() throws Exception {
        // Self-signed with the enterprise root's distinguished name, so only the name matches; no
        // real issuer signed it.
        keytool("-genkeypair", "-alias", "root", "-keyalg", "RSA", "-validity", "2", "-dname",
                "CN=Example Enterprise Root CA, DC=CORP, DC=EXAMPLECO, DC=example", "-storetype", "PKCS12", "-keystore", "root.p12",
                "-storepass", "changeit");
        // Loads the certificate from the PKCS12 file with the store password.
        X509Certificate root = (X509Certificate) KeyStore.getInstance(stores.resolve("root.p12").toFile(), "changeit".toCharArray())
                .getCertificate("root");

        // A CertificateException shows that a matching subject name alone does not make the
        // certificate trusted.
        assertThatThrownBy(() -> new TrustCharterEnterpriseRootIssuedStrategy().isTrusted(new X509Certificate[] {root}, "RSA"))
                .isInstanceOf(CertificateException.class);
    }
}
