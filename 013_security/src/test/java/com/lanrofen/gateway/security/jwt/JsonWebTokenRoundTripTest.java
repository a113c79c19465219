/*
 * Builds two unrelated RSA key pairs once: one as a PEM file and one inside a PKCS12 keystore made
 * by keytool. Each case signs claims for issuer Router with JsonWebTokenFactory and authenticates
 * the token from the JWT header through JwtAuthenticationService. A good token must yield an
 * Authentication; a tampered, expired or unknown-issuer token, or one signed with another key,
 * must yield null.
 */
package com.lanrofen.gateway.security.jwt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrofen.gateway.security.KeystoreLoader;
import com.lanrofen.gateway.security.KeystoreProperties;
import com.lanrofen.gateway.security.RsaKeyTool;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jose4j.jwt.JwtClaims;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.core.Authentication;

/**
 * Signs tokens through the signing registry and checks them through the processor, behind
 * JwtAuthenticationService, with keys from each retriever.
 */
class JsonWebTokenRoundTripTest {

    private static final RsaKeyTool RSA_KEY_TOOL = new RsaKeyTool();
    private static final ResourceLoader RESOURCE_LOADER = new DefaultResourceLoader();

    @TempDir
    static Path tempDir;

    private static PemEncodedKeyRetriever fileSystemRetriever;
    private static PemEncodedKeyRetriever keystoreRetriever;
    private static String base64PublicKey;

    @BeforeAll
    static void createKeyMaterial() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        // The PEM text holds the public block and then the private block, in a file named after
        // the issuer Router.
        Files.writeString(tempDir.resolve("Router.pem"), RSA_KEY_TOOL.pemEncodeKeyPair(keyPair));
        // The file: prefix makes the Spring ResourceLoader read the temporary directory from the
        // file system.
        fileSystemRetriever = new FileSystemPemEncodedKeyRetriever(RESOURCE_LOADER, "file:" + tempDir);
        // Bare base64 of the X.509 public key, without PEM delimiters, for the properties and
        // static router retrievers.
        base64PublicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());

        // A second, unrelated key pair, held in a PKCS12 keystore under the alias Router.
        Path keystore = tempDir.resolve("jwk-keystore.p12");
        // Uses keytool from the running Java; the store password and the key password are both
        // secret.
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "Router", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Router",
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", "secret", "-keypass", "secret")
                .redirectErrorStream(true).start();
        // Draining the merged output keeps keytool from blocking on a full pipe before waitFor.
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        assertEquals(0, keytool.waitFor());
        // The type is left at its PKCS12 default, which matches the -storetype given to keytool.
        KeystoreProperties properties = new KeystoreProperties();
        properties.setLocation("file:" + keystore);
        properties.setPassword("secret");
        keystoreRetriever = new KeystorePemEncodedKeyRetriever(RSA_KEY_TOOL, new KeystoreLoader(properties, RESOURCE_LOADER));
    }

    /**
     * Each case names a signing retriever and a verifying retriever. The properties and static
     * router cases verify with the public key of the file-system pair, so they sign with
     * fileSystemRetriever.
     */
    static Stream<Arguments> retrievers() {
        VerificationJsonWebKeyProperties properties = new VerificationJsonWebKeyProperties();
        properties.getKeys().put("Router", base64PublicKey);
        return Stream.of(Arguments.of("file system", fileSystemRetriever, fileSystemRetriever),
                Arguments.of("keystore", keystoreRetriever, keystoreRetriever),
                Arguments.of("properties", fileSystemRetriever, new PropertiesPemEncodedKeyRetriever(properties)),
                Arguments.of("static router", fileSystemRetriever, new StaticRouterPemEncodedKeyRetriever(base64PublicKey)));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("retrievers")
    void signedTokenIsAcceptedWhileTamperedAndExpiredTokensAreRefused(String source, PemEncodedKeyRetriever signingRetriever,
                                                                      PemEncodedKeyRetriever verifyingRetriever) throws Exception {
        JsonWebTokenFactory factory = factory(signingRetriever);
        JwtAuthenticationService service = service(verifyingRetriever);

        // A no-op customizer keeps the claims as the factory made them.
        String token = sign(factory, claims -> { });
        Authentication authentication = service.authenticate(request(token));
        assertEquals("user-1", authentication.getName());
        assertTrue(authentication.isAuthenticated());

        // Another subject under the original signature.
        String[] parts = token.split("\\.");
        JwtClaims altered = JwtClaims.parse(new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8));
        altered.setSubject("admin");
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(altered.toJson().getBytes(UTF_8));
        // A refused token gives null rather than an exception.
        assertNull(service.authenticate(request(parts[0] + "." + payload + "." + parts[2])));

        // Setting the expiry five minutes in the past overrides the ten-minute duration, so the
        // token is already expired when it is signed.
        assertNull(service.authenticate(request(sign(factory, claims -> claims.setExpirationTimeMinutesInTheFuture(-5)))));
    }

    @Test
    void tokenSignedWithAnotherKeyOrFromAnUnregisteredIssuerIsRefused() throws Exception {
        JwtAuthenticationService service = service(new StaticRouterPemEncodedKeyRetriever(base64PublicKey));
        // The keystore pair is unrelated to base64PublicKey, so its signature does not verify.
        assertNull(service.authenticate(request(sign(factory(keystoreRetriever), claims -> { }))));
        // A correctly signed token whose issuer, Other, has no registered key is also refused.
        assertNull(service.authenticate(request(sign(factory(fileSystemRetriever), claims -> claims.setIssuer("Other")))));
    }

    private static JsonWebTokenFactory factory(PemEncodedKeyRetriever signingRetriever) throws JsonWebKeyException {
        return new JsonWebTokenFactory(SigningRsaJsonWebKeyRegistry.builder().withRsaKeyTool(RSA_KEY_TOOL)
                .withKeyPairRetriever(signingRetriever).register("Router").build());
    }

    private static JwtAuthenticationService service(PemEncodedKeyRetriever verifyingRetriever) throws JsonWebKeyException {
        JsonWebKeyRegistry registry = VerifyingRsaJsonWebKeyRegistry.builder().withRsaKeyTool(RSA_KEY_TOOL)
                .withPublicKeyRetriever(verifyingRetriever).register("Router").build();
        // Only Router is registered in the verifying registry.
        return new JwtAuthenticationService(new JsonWebTokenProcessor(registry, new JwtClaimsProperties()));
    }

    private static String sign(JsonWebTokenFactory factory, Consumer<JwtClaims> customizer) throws JsonWebKeyException {
        JwtClaims claims = factory.createJsonWebTokenClaims("Router", "Api", Duration.ofMinutes(10), "user-1");
        customizer.accept(claims);
        // Signs with the Router key taken back from the factory's own registry.
        return factory.createJsonWebSignature(factory.getSigningJsonWebKeyFor("Router"), claims);
    }

    private static MockHttpServletRequest request(String token) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/resource");
        // The token is sent bare in this header, with no scheme prefix.
        request.addHeader(AbstractJsonWebTokenHandler.JWT_HTTP_HEADER, token);
        return request;
    }
}
