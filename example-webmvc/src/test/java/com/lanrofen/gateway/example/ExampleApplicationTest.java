/*
 * Integration tests that start a stub Consul server, a Hazelcast member registered through it and
 * a back-end HTTP stub. They then exercise the application through MockMvc, and through real HTTP
 * for the container's error page and Consul queries. The static @BeforeAll runs before the Spring
 * context loads, and the @DynamicPropertySource suppliers read the stubs' ports only when
 * properties resolve. The stubs, CLUSTER and TOKEN are static, so all tests share one set.
 * errorsAnswerWithTheirStatusAndBody stops the back end and restarts it on the same port.
 */
package com.lanrofen.gateway.example;

import static com.lanrofen.gateway.webapi.test.matchers.Matchers.isIso8601Timestamp;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lanrofen.gateway.security.KeystoreLoader;
import com.lanrofen.gateway.security.KeystoreProperties;
import com.lanrofen.gateway.security.ResourceItemAuthorization;
import com.lanrofen.gateway.security.RsaKeyTool;
import com.lanrofen.gateway.security.jwt.JsonWebSignatureUtils;
import com.lanrofen.gateway.security.jwt.KeystorePemEncodedKeyRetriever;
import com.lanrofen.gateway.security.jwt.SigningRsaJsonWebKeyRegistry;
import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.stubs.ConsulStub;
import com.lanrofen.gateway.stubs.HazelcastMemberStub;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.test.RouterHeadersFactory;
import com.lanrofen.gateway.webapi.test.WebMvcTestUtils;
import com.lanrofen.gateway.webapi.test.annotation.IntegrationTest;
import com.lanrofen.gateway.webapi.webmvc.RequestUtils;
import com.lanrofen.gateway.webapi.webmvc.env.CommonDefaultsEnvironmentPostProcessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletRequest;

import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jwt.JwtClaims;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cache.CacheManager;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.http.HttpHeaders;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The example application against the stand-ins, one test a job of the new generation.
 */
@IntegrationTest
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExampleApplicationTest {

    /**
     * The ACL token given to the Consul stub, the Hazelcast member and the application's
     * properties; the tests' own Consul calls send it as X-Consul-Token.
     */
    private static final String TOKEN = "test-token";
    /**
     * A random cluster name per run, so the application joins only the member started here, which
     * the Hazelcast test checks by UUID.
     */
    private static final String CLUSTER = "example-" + UUID.randomUUID();
    /**
     * Division NTX.001, account 8260100, which the seed must hold, since the tests expect 200 and
     * accountNumber 8260100 for it.
     */
    private static final String ACCOUNT = "/accounts/NTX.001/8260100";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static HttpServer consul;
    private static HttpServer backEnd;
    private static HazelcastInstance member;
    /**
     * Kept so that a restarted back end binds the same port that account.get.endpoint-url was
     * fixed to when the context started.
     */
    private static int backEndPort;

    @Autowired
    MockMvc mvc;
    @Autowired
    RouterHeadersFactory routerHeaders;
    @Autowired
    ConfigurableEnvironment environment;
    @Autowired
    HazelcastInstance applicationHazelcastInstance;
    @Autowired
    CacheManager cacheManager;
    @LocalServerPort
    int port;

    /**
     * Binding port 0 on loopback lets the OS pick a free port; the socket closes and only the
     * number is returned.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * The seed is read from the classpath again on every start, because each start consumes its
     * stream.
     */
    private static void startBackEnd() throws Exception {
        backEnd = BackEndStub.start(backEndPort, BackEndStub.class.getResourceAsStream("/backend-seed.json"));
    }

    @BeforeAll
    static void startStandIns() throws Exception {
        // Consul starts first because the Hazelcast member is given Consul's port. The back-end
        // port is chosen before the back end starts, so the endpoint property and any restart
        // share it.
        consul = ConsulStub.start(freePort(), TOKEN);
        member = HazelcastMemberStub.start(CLUSTER, freePort(), "127.0.0.1", consul.getAddress().getPort(), TOKEN);
        backEndPort = freePort();
        startBackEnd();
    }

    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) {
        // These suppliers run when the context resolves the property, after startStandIns has
        // bound the ports.
        registry.add("spring.cloud.consul.port", () -> consul.getAddress().getPort());
        registry.add("spring.cloud.consul.discovery.acl-token", () -> TOKEN);
        // Points the application's Hazelcast settings at CLUSTER and the same token, so it finds
        // the member registered in Consul.
        registry.add("hazelcast.application.2.cluster.name", () -> CLUSTER);
        registry.add("hazelcast.application.2.consul.acl-token", () -> TOKEN);
        registry.add("account.get.endpoint-url", () -> "http://127.0.0.1:" + backEndPort + "/spectrum-core/account");
    }

    @AfterAll
    static void stopStandIns() {
        // The stubs are stopped in reverse order of starting, with no delay, so the member shuts
        // down before the Consul it registered with.
        backEnd.stop(0);
        member.shutdown();
        consul.stop(0);
    }

    private ResultActions call(String uri, HttpHeaders headers) throws Exception {
        return mvc.perform(get(uri).headers(headers));
    }

    /**
     * Router headers whose signed token carries a roles claim listing the given roles, which the
     * actuator rules check.
     */
    private HttpHeaders roles(String... roles) {
        return routerHeaders.createHeaders(claims -> claims.setStringListClaim("roles", roles));
    }

    /**
     * GETs a Consul path with the token and parses the body as JSON.
     */
    private static JsonNode consul(String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + consul.getAddress().getPort() + path))
                .header("X-Consul-Token", TOKEN).build();
        return MAPPER.readTree(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    private static void consulPut(String path) throws Exception {
        HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + consul.getAddress().getPort() + path))
                .header("X-Consul-Token", TOKEN).PUT(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
    }

    @Test
    void routerSignedTokenIsRequiredAndActuatorAsksTheRolesTheCodeNames() throws Exception {
        // Without the token header the call is answered with 401 and a message naming the path.
        call(ACCOUNT, new HttpHeaders()).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.userMessage").value("You must be authenticated to call " + ACCOUNT));
        HttpHeaders tampered = routerHeaders.createHeaders();
        // The regex replaces the first dot and the character after it with ".x", changing the
        // token's payload so its signature no longer matches.
        tampered.set("X-Charter-Auth", tampered.getFirst("X-Charter-Auth").replaceFirst("\\.[^.]", ".x"));
        call(ACCOUNT, tampered).andExpect(status().isUnauthorized());
        // Repeating fields selects several fields; accountStatus was not asked for, so it must be
        // absent from the answer.
        call(ACCOUNT + "?fields=accountNumber&fields=phone", routerHeaders.createHeaders()).andExpect(status().isOk())
                .andExpect(jsonPath("$.accountNumber").value("8260100")).andExpect(jsonPath("$.phone[0].type").value("Home"))
                .andExpect(jsonPath("$.accountStatus").doesNotExist());

        // Anonymous health shows only the overall status, while ROLE_ACTUATOR_WRITE also reveals
        // components, including hazelcast.
        call("/actuator/health", new HttpHeaders()).andExpect(status().isOk()).andExpect(jsonPath("$.components").doesNotExist());
        call("/actuator/health", roles("ROLE_ACTUATOR_WRITE")).andExpect(jsonPath("$.components.hazelcast.status").value("UP"));
        // info requires ROLE_ACTUATOR_READ; env requires ROLE_ACTUATOR_WRITE, and READ alone is
        // forbidden there.
        call("/actuator/info", routerHeaders.createHeaders()).andExpect(status().isForbidden());
        call("/actuator/info", roles("ROLE_ACTUATOR_READ")).andExpect(status().isOk());
        call("/actuator/env", roles("ROLE_ACTUATOR_READ")).andExpect(status().isForbidden());
        call("/actuator/env", roles("ROLE_ACTUATOR_WRITE")).andExpect(status().isOk());
    }

    @Test
    void resourceItemObligationAsksTheRegisteredAuthorizerAndSignsTheEvidence() throws Exception {
        // The obligation expires one minute from now, so the account authorizer grants it.
        String obligation = "{\"userId\":\"test\",\"resource\":\"account\",\"resourceItemId\":\"8260100\",\"expiresAtEpochMillis\":"
                + (System.currentTimeMillis() + 60_000) + "}";
        Consumer<JwtClaims> claim = claims -> claims.setStringClaim("security.obligation.resourceitem", obligation);
        // The signed evidence is read back from the request attribute named after
        // ResourceItemAuthorization.
        String evidence = (String) call(ACCOUNT, routerHeaders.createHeaders(claim)).andExpect(status().isOk()).andReturn()
                .getRequest().getAttribute(ResourceItemAuthorization.class.getName());

        // Loads the ria-evidence key from the test keystore; the verified payload must equal the
        // obligation JSON exactly as sent.
        KeystoreProperties keystore = new KeystoreProperties();
        keystore.setLocation("classpath:ria-evidence.p12");
        keystore.setPassword("example");
        RsaKeyTool rsaKeyTool = new RsaKeyTool();
        PublicJsonWebKey key = SigningRsaJsonWebKeyRegistry.builder().withRsaKeyTool(rsaKeyTool)
                .withKeyPairRetriever(new KeystorePemEncodedKeyRetriever(rsaKeyTool, new KeystoreLoader(keystore, new DefaultResourceLoader())))
                .register("ria-evidence").build().getKeyFor("ria-evidence");
        assertThat(JsonWebSignatureUtils.verify(evidence, key)).isEqualTo(obligation);

        // Replacing the expiry with 1 puts it in the past, so the authorizer refuses.
        call(ACCOUNT, routerHeaders.createHeaders(claims -> claims.setStringClaim("security.obligation.resourceitem",
                obligation.replaceFirst("\"expiresAtEpochMillis\":\\d+", "\"expiresAtEpochMillis\":1")))).andExpect(status().isForbidden());
        // "account" occurs only as the resource value, so this renames just the resource, which
        // has no authorizer registered.
        call(ACCOUNT, routerHeaders.createHeaders(claims -> claims.setStringClaim("security.obligation.resourceitem",
                obligation.replace("account", "customer")))).andExpect(status().isForbidden());
        // A body that isn't valid JSON is answered with 403 rather than a server error.
        call(ACCOUNT, routerHeaders.createHeaders(claims -> claims.setStringClaim("security.obligation.resourceitem", "{")))
                .andExpect(status().isForbidden());
    }

    @Test
    void errorsAnswerWithTheirStatusAndBody() throws Exception {
        HttpHeaders headers = routerHeaders.createHeaders();
        // Lower-case "ntx" fails the division pattern, and "82601x" fails both the configured
        // length and \d+. The result is 422, with the division error first and both account-number
        // messages in order.
        call("/accounts/ntx/82601x", headers).andExpect(status().isUnprocessableEntity())
                .andExpect(jsonPath("$.errors[0].attribute").value("divisionId"))
                .andExpect(jsonPath("$.errors[1].errors").value(org.hamcrest.Matchers.contains("has the wrong length", "must match \\d+")));
        // password is not among the allowed values for fields.
        call(ACCOUNT + "?fields=password", headers).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.userMessage").value("Invalid parameter 'fields'"));
        // The seed lacks this account, so the back end's 404 and its message come through.
        call("/accounts/NTX.001/0000000", headers).andExpect(status().isNotFound())
                .andExpect(jsonPath("$.devopsMessage").value(containsString("Account NTX.001 0000000 does not exist")));
        // DWN.001 must be listed as unavailable in the seed; the back end's 503 is passed on, and
        // the body carries a transaction id.
        call("/accounts/DWN.001/1000001", headers).andExpect(status().isServiceUnavailable())
                .andExpect(jsonPath("$.transactionId").isNotEmpty());
        // The container's error page, which MockMvc doesn't render: GatewayErrorAttributes.
        HttpRequest.Builder nowhere = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/nowhere"));
        // Copies the first value of each header, so the real request is authenticated like the
        // MockMvc ones.
        headers.forEach((name, values) -> nowhere.header(name, values.get(0)));
        HttpResponse<String> response = HTTP.send(nowhere.build(), HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).isEqualTo(404);
        assertThat(MAPPER.readTree(response.body()).path("userMessage").asText()).isEqualTo("The system was unable to complete your request");

        // With the back end stopped, the POST fails with an I/O error that is answered as 500. The
        // finally block restarts the back end so later tests can still reach it.
        backEnd.stop(0);
        try {
            call("/accounts/NTX.001/7777777", headers).andExpect(status().isInternalServerError())
                    .andExpect(jsonPath("$.devopsMessage").value(containsString("ResourceAccessException: I/O error on POST")));
        } finally {
            startBackEnd();
        }
    }

    @Test
    void actuatorReportsGitTransactionPathsAndTaggedMeters() throws Exception {
        // Makes one account call first, so the transaction path and the request metric exist
        // before the actuator is asked.
        call(ACCOUNT, routerHeaders.createHeaders()).andExpect(status().isOk());
        HttpHeaders reader = roles("ROLE_ACTUATOR_READ");

        // Expects a seven-hex-digit abbreviated commit id, an ISO 8601 commit time and version
        // 1.0.0.
        call("/actuator/info", reader).andExpect(jsonPath("$.git.commit.id").value(org.hamcrest.Matchers.matchesPattern("[0-9a-f]{7}")))
                .andExpect(jsonPath("$.git.commit.time", isIso8601Timestamp())).andExpect(jsonPath("$.version").value("1.0.0"));
        // The getAccount route's transaction path must list the back-end invocation among its
        // children.
        call("/actuator/transactionpaths", reader)
                .andExpect(jsonPath("$[?(@.name == 'api.example-webmvc.getAccount')].children[*].name", hasItem("spectrum-core.get-account.v1x1.c2")));
        call("/actuator/metrics/http.server.requests", reader)
                .andExpect(jsonPath("$.availableTags[?(@.tag == 'application')].values[*]", hasItem("example-webmvc")))
                .andExpect(jsonPath("$.availableTags[?(@.tag == 'version')].values[*]", hasItem("1.0.0")));
    }

    @Test
    void commonDefaultsAreSetOnlyWhenInfoVersionIsSet() {
        // These defaults appear because info version is set: discovery tags, an instance id
        // starting with the name and version, and every endpoint exposed.
        assertThat(environment.getProperty("spring.cloud.consul.discovery.tags")).isEqualTo("version=1.0.0,platform=spring,framework=1.0.0-SNAPSHOT");
        assertThat(environment.getProperty("spring.cloud.consul.discovery.instance-id")).startsWith("example-webmvc:1.0.0:");
        assertThat(environment.getProperty("management.endpoints.web.exposure.include")).isEqualTo("*");

        // A fresh StandardEnvironment has no info version, so the post-processor must leave the
        // count of property sources unchanged.
        StandardEnvironment withoutVersion = new StandardEnvironment();
        int sources = withoutVersion.getPropertySources().size();
        new CommonDefaultsEnvironmentPostProcessor().postProcessEnvironment(withoutVersion, null);
        assertThat(withoutVersion.getPropertySources().size()).isEqualTo(sources);
    }

    @Test
    void registersAtConsulWithHeartbeatsCarryingTheAclTokenAndRegistersAgainWhenForgotten() throws Exception {
        // The registration must carry the server's random port and the version tag.
        JsonNode entry = awaitPassing();
        assertThat(entry.at("/Service/Port").asInt()).isEqualTo(port);
        assertThat(entry.at("/Service/Tags").toString()).contains("version=1.0.0");

        // Deregisters the service at Consul directly; awaitPassing then waits for the application
        // to register again under the same ID.
        consulPut("/v1/agent/service/deregister/" + entry.at("/Service/ID").asText());
        assertThat(awaitPassing().at("/Service/ID").asText()).isEqualTo(entry.at("/Service/ID").asText());
    }

    /** The application's health entry once its TTL check passes; only a heartbeat with the token passes it. */
    private static JsonNode awaitPassing() throws Exception {
        // Polls up to 100 times, 100 ms apart, for roughly ten seconds. The check list must be
        // non-empty, because an entry without checks would count as passing.
        for (int i = 0; i < 100; i++) {
            JsonNode entries = consul("/v1/health/service/example-webmvc?passing=true");
            if (entries.size() == 1 && !entries.at("/0/Checks").isEmpty()) {
                return entries.get(0);
            }
            Thread.sleep(100);
        }
        // On timeout the failure message shows the unfiltered health entries.
        throw new AssertionError("no passing registration: " + consul("/v1/health/service/example-webmvc"));
    }

    @Test
    void applicationHazelcastClientServesCachingAndRequestCollapsing() throws Exception {
        // The application's client must see exactly one member, the one started here.
        assertThat(applicationHazelcastInstance.getCluster().getMembers()).extracting(m -> m.getUuid())
                .containsExactly(member.getCluster().getLocalMember().getUuid());
        // A value put through the cache manager must appear in the member's map of the same name.
        cacheManager.getCache("examples").put("greeting", "hello");
        assertThat(member.getMap("examples").get("greeting")).isEqualTo("hello");

        // After this call, the collapsed request's key must be present in the member's get-account
        // map.
        call("/accounts/NTX.001/8260200", routerHeaders.createHeaders()).andExpect(status().isOk());
        assertThat(member.getMap("get-account").containsKey("NTX.001_8260200")).isTrue();
    }

    @Test
    void requestUtilsReadTheTransactionAndSegmentsOfARequest() {
        // The stubbed path encodes the dot as %2E, and extractUriSegment must return the segment
        // after accounts decoded, as NTX.001.
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        WebApiTransaction transaction = WebApiTransaction.builder().withTransaction(Transaction.create("test")).build();
        WebMvcTestUtils.stubHttpServletRequest(request, "/accounts/NTX%2E001/8260100", transaction);

        assertThat(RequestUtils.extractWebApiTransaction(request)).isSameAs(transaction);
        assertThat(RequestUtils.extractUriSegment("accounts", request)).isEqualTo("NTX.001");
    }
}
