/*
 * Starts a platform stub, a back-end stub, a loopback HTTP relay in front of the platform and two
 * single-member Hazelcast clusters before the Spring context, then points the application at them
 * through one system property and dynamic properties. Each test drives the running application
 * over HTTP with tokens signed by the router key from a PKCS12 keystore, and checks status codes,
 * bodies, actuator output, the environment and the contents of the cluster maps. The servers,
 * members and recorded tokens are static and shared by all tests, which run against one context,
 * and all of them are shut down after the last test.
 */
package com.lanrofen.gateway.example.webapi;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanrofen.gateway.security.KeystoreLoader;
import com.lanrofen.gateway.security.KeystoreProperties;
import com.lanrofen.gateway.security.RsaKeyTool;
import com.lanrofen.gateway.security.jwt.JsonWebTokenFactory;
import com.lanrofen.gateway.security.jwt.KeystorePemEncodedKeyRetriever;
import com.lanrofen.gateway.security.jwt.SigningRsaJsonWebKeyRegistry;
import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.stubs.PlatformStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.config.Config;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.spring.transaction.HazelcastTransactionManager;
import com.hazelcast.transaction.TransactionalTaskContext;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cloud.netflix.eureka.serviceregistry.EurekaAutoServiceRegistration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The example application against the stand-ins, started here on free loopback ports, and two
 * Hazelcast members, the infrastructure and the application cluster: one test a job.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"keystore.path=keys", "logging.level.root=WARN"})
class ExampleApplicationTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    // Matrix variables carry system and instance; the tests expect division NTX.001 and account
    // number 8260100 back from this path.
    private static final String ACCOUNT = "/v1/account/8260100;system=CSG;instance=NTX.001";
    // The id the tests expect for ACCOUNT; an account created later must get a different
    // 32-character id.
    private static final String GATEWAY_ID = "6f1c0a52e0b511ec8b4d0242ac120002";
    // Names the invocations to stub as category=milliseconds; the stubbed answer comes after that
    // pause, so =300 takes at least 300 ms and =1 answers almost at once.
    private static final String STUBS = "X-Charter-Service-Stubs";
    // Carries qualifiers such as billerQualifier=CSG; the tests expect links and the qualifiers in
    // the response to change with it.
    private static final String QUALIFIERS = "X-Charter-Service-Registry-Query";

    private static HttpServer platform;
    private static HttpServer backEnd;
    private static HttpServer identifierApi;
    private static HazelcastInstance infrastructure;
    private static HazelcastInstance application;
    // Signs every test token with the key registered as Router; built once in startStandIns before
    // any test sends a request.
    private static JsonWebTokenFactory router;
    /** The tokens of the calls the application made to the Identifier API. */
    private static final List<String> identifierApiTokens = new CopyOnWriteArrayList<>();

    @LocalServerPort
    private int port;
    @Autowired
    private ConfigurableEnvironment environment;
    @Autowired
    private EurekaAutoServiceRegistration registration;
    // The application's own client of the infrastructure cluster, used to read its near-cache
    // statistics.
    @Autowired
    private HazelcastInstance infrastructureHazelcastInstance;
    @Autowired
    private HazelcastTransactionManager hazelcastTransactionManager;
    // Map access bound to the transaction the manager has open, so it is used only inside
    // TransactionTemplate callbacks.
    @Autowired
    private TransactionalTaskContext transactionalTaskContext;

    // The ports, cluster names and system property set here must exist before the context starts,
    // because the dynamic properties and the environment post-processor read them.
    @BeforeAll
    static void startStandIns() throws Exception {
        // Port 0 lets the operating system pick a free port; url() reads the bound port back from
        // the server.
        platform = PlatformStub.start(0, PlatformStub.class.getResourceAsStream("/platform-seed.json"));
        backEnd = BackEndStub.start(0, BackEndStub.class.getResourceAsStream("/backend-seed.json"), "--missing-as-empty");
        // The Identifier API's calls pass through here, which keeps the tokens they carry.
        identifierApi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request is relayed to the platform stub with the same method, path, query and body
        // once its token header has been recorded; join() blocks this server thread until the
        // platform answers, and status and body are copied back as JSON.
        identifierApi.createContext("/", exchange -> {
            identifierApiTokens.add(exchange.getRequestHeaders().getFirst("X-Charter-Auth"));
            HttpResponse<byte[]> answer = HTTP.sendAsync(HttpRequest.newBuilder(URI.create(url(platform) + exchange.getRequestURI()))
                    .header("Content-Type", "application/json").method(exchange.getRequestMethod(),
                            HttpRequest.BodyPublishers.ofByteArray(exchange.getRequestBody().readAllBytes())).build(),
                    HttpResponse.BodyHandlers.ofByteArray()).join();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // HttpServer needs the length before the body; an empty answer gives length 0, which
            // HttpServer treats as a chunked body that is then closed empty.
            exchange.sendResponseHeaders(answer.statusCode(), answer.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body());
            }
        });
        identifierApi.start();
        // Both members start before the context, since their cluster names and ports feed the
        // dynamic properties.
        infrastructure = member("infrastructure");
        application = member("application");
        // The environment post-processor reads the Config API before the test's dynamic properties exist.
        System.setProperty("api.url.config.v2", url(platform));

        KeystoreProperties keystore = new KeystoreProperties();
        keystore.setType("PKCS12");
        keystore.setLocation("classpath:router.p12");
        keystore.setPassword("example");
        RsaKeyTool rsaKeyTool = new RsaKeyTool();
        // The registry takes the Router key pair from the keystore, so the tokens verify against
        // the router key the application is expected to read from the Config API.
        router = new JsonWebTokenFactory(SigningRsaJsonWebKeyRegistry.builder().withRsaKeyTool(rsaKeyTool)
                .withKeyPairRetriever(new KeystorePemEncodedKeyRetriever(rsaKeyTool, new KeystoreLoader(keystore, new DefaultResourceLoader())))
                .register("Router").build());
    }

    @AfterAll
    static void stopStandIns() {
        // Cleared first, so the platform URL does not stay in the JVM's system properties after
        // this class.
        System.clearProperty("api.url.config.v2");
        infrastructure.shutdown();
        application.shutdown();
        identifierApi.stop(0);
        backEnd.stop(0);
        platform.stop(0);
    }

    // The suppliers are called only when the environment reads them, after startStandIns has set
    // the servers and members they read.
    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) {
        registry.add("api.url.capability.v1", () -> url(platform));
        registry.add("api.url.hateoas.v1", () -> url(platform));
        registry.add("api.url.identifier.v1", () -> url(identifierApi));
        registry.add("spectrumcore.account.getaccountv1x1.post.endpoint.url", () -> url(backEnd) + "/spectrum-core/account");
        for (HazelcastInstance member : List.of(infrastructure, application)) {
            String client = member == infrastructure ? "infrastructure" : "application";
            registry.add(client + ".hazelcast.group.name", member.getConfig()::getClusterName);
            registry.add(client + ".hazelcast.network-tcpip-members", () -> "127.0.0.1:" + member.getConfig().getNetworkConfig().getPort());
        }
    }

    private static HazelcastInstance member(String cluster) throws Exception {
        // The nanoTime suffix gives each run's clusters a name of their own, so these members do
        // not join members of another run with the same base name.
        Config config = new Config().setClusterName(cluster + "-" + System.nanoTime());
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.setProperty("hazelcast.socket.bind.any", "false");
        // The socket only finds a free port and is closed by try-with-resources before the member
        // binds it; turning auto-increment off keeps the member on exactly that port, which the
        // dynamic properties hand out.
        try (ServerSocket socket = new ServerSocket(0)) {
            NetworkConfig network = config.getNetworkConfig().setPort(socket.getLocalPort()).setPortAutoIncrement(false);
            // Loopback only and multicast off, so each member is a cluster of one, reached through
            // the tcp-ip address alone.
            network.getInterfaces().setEnabled(true).addInterface("127.0.0.1");
            network.getJoin().getMulticastConfig().setEnabled(false);
        }
        return Hazelcast.newHazelcastInstance(config);
    }

    private static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A token the router signs for user test, with the roles given. */
    private static String token(String... roles) throws Exception {
        // Issuer Router, audience Api, ten minutes to live and subject test; the roles claim is
        // set only when roles are given, so token() carries none and is refused the env endpoint.
        JwtClaims claims = router.createJsonWebTokenClaims("Router", "Api", Duration.ofMinutes(10), "test");
        if (roles.length > 0) {
            claims.setStringListClaim("roles", roles);
        }
        return router.createJsonWebSignature(router.getSigningJsonWebKeyFor("Router"), claims);
    }

    /** GET with the name, value pairs of headers given. */
    private HttpResponse<String> get(String path, String... headers) throws Exception {
        return send("GET", path, headers);
    }

    private HttpResponse<String> send(String method, String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .method(method, HttpRequest.BodyPublishers.noBody());
        // Headers are read in pairs, name at i and value at i + 1; for example ("Accept",
        // "text/html") adds one header, and an odd count would index past the end.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private JsonNode json(String path, String... headers) throws Exception {
        HttpResponse<String> response = get(path, headers);
        // The body is the assertion's description, so a failing status shows what the application
        // answered.
        assertThat(response.statusCode()).as(response.body()).isEqualTo(200);
        return MAPPER.readTree(response.body());
    }

    private JsonNode authorized(String path, String... headers) throws Exception {
        // The actuator token comes first and the caller's pairs follow, so
        // authorized("/actuator/env") sends one header and authorized(path, "A", "b") sends two.
        List<String> all = new ArrayList<>(List.of("X-Charter-Auth", token("ROLE_ACTUATOR")));
        all.addAll(List.of(headers));
        return json(path, all.toArray(new String[0]));
    }

    @Test
    void configApiValuesLandInTheEnvironmentDecryptedAndTheEnvironmentEndpointListsThemSorted() throws Exception {
        // The property source name combines the platform URL with the v1.accounts namespace the
        // values were read from.
        assertThat(environment.getPropertySources().stream().map(source -> source.getName()))
                .contains("Config API: [" + url(platform) + ", v1.accounts]");
        assertThat(environment.getProperty("example.partner-key")).isEqualTo("example-partner-key");
        assertThat(environment.getProperty("example.account-number.pattern")).isEqualTo("\\d+");
        assertThat(environment.getProperty("spectrumcore.account.getaccountv1x1.post.circuitbreaker.threadpoolsize")).isEqualTo("10");
        assertThat(environment.getProperty("stub.SpectrumCore.Account.GetAccountV1x1.POST.serviceResponseTimeInMilliseconds")).isEqualTo("250");

        // Every source's keys must come back sorted; system sources must list none, and the Config
        // API source must list the given keys.
        for (JsonNode source : authorized("/actuator/env").path("propertySources")) {
            List<String> keys = new ArrayList<>();
            source.path("properties").fieldNames().forEachRemaining(keys::add);
            assertThat(keys).isSorted();
            if (source.path("name").asText().startsWith("system")) {
                assertThat(keys).isEmpty();
            } else if (source.path("name").asText().startsWith("Config API")) {
                assertThat(keys).contains("biller.names", "key.public.router", "SpectrumCore.Account.GetAccountV1x1.POST.endpoint.url");
            }
        }
    }

    @Test
    void routerTokensAreAskedForAndOutgoingCallsCarryTheIssuedToken() throws Exception {
        // No token, or a token with an x appended, which no longer matches its signature, must
        // give 401; health needs no token, and env with a role-less token gives 403.
        assertThat(get(ACCOUNT).statusCode()).isEqualTo(401);
        assertThat(get(ACCOUNT, "X-Charter-Auth", token() + "x").statusCode()).isEqualTo(401);
        assertThat(get("/actuator/health").statusCode()).isEqualTo(200);
        assertThat(get("/actuator/env", "X-Charter-Auth", token()).statusCode()).isEqualTo(403);
        assertThat(get("/actuator/metrics", "X-Charter-Auth", token("ROLE_ACTUATOR")).statusCode()).isEqualTo(200);

        // Cleared so that index 0 holds the token of the identifier call this request causes.
        identifierApiTokens.clear();
        assertThat(get(ACCOUNT, "X-Charter-Auth", token()).statusCode()).isEqualTo(200);
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("keys/accounts.p12")) {
            keystore.load(in, "example".toCharArray());
        }
        // The keystore under keys, as keystore.path sets it, verifies the issued token with issuer
        // accounts and audience Router; the router token's subject, test, must travel on inside
        // security.oclaims.
        JwtClaims issued = new JwtConsumerBuilder().setVerificationKey(keystore.getCertificate("accounts").getPublicKey())
                .setExpectedIssuer("accounts").setExpectedAudience("Router").build().processToClaims(identifierApiTokens.get(0));
        assertThat(issued.getStringClaimValue("config.domain")).isEqualTo("api.corp.example");
        assertThat(JwtClaims.parse(issued.getStringClaimValue("security.oclaims")).getSubject()).isEqualTo("test");
    }

    @Test
    void clientErrorHandlerAnswersTheStatusOfEachExceptionAndPlainTextForHtml() throws Exception {
        // These are the statuses ErrorsTestController throws for, 500 through its default branch;
        // each must come back with that status and a JSON object as body.
        for (int status : new int[] {400, 401, 403, 404, 409, 418, 422, 500, 501}) {
            HttpResponse<String> response = get("/test/errors/" + status, "X-Charter-Auth", token());
            assertThat(response.statusCode()).isEqualTo(status);
            assertThat(MAPPER.readTree(response.body()).isObject()).isTrue();
        }
        assertThat(MAPPER.readTree(get("/test/errors/422", "X-Charter-Auth", token()).body()).at("/errors/0/errors/0").asText())
                .isEqualTo("must be 7 digits");
        // With Accept text/html the body is the plain reason phrase, Not Found or Conflict,
        // instead of JSON.
        HttpResponse<String> html = get("/test/errors/404", "X-Charter-Auth", token(), "Accept", "text/html");
        assertThat(html.body()).isEqualTo("Not Found");
        assertThat(html.headers().firstValue("Content-Type")).hasValueSatisfying(type -> assertThat(type).startsWith("text/html"));
        assertThat(get("/test/errors/409", "X-Charter-Auth", token(), "Accept", "text/html").body()).isEqualTo("Conflict");
    }

    @Test
    void circuitBreakersShowAndChangeTheHystrixState() throws Exception {
        String breaker = "/circuitbreakers/" + AccountServiceClient.CATEGORY;
        // A 1 ms stub, so these calls do not reach the back end.
        String stubbed = "SpectrumCore.Account.GetAccountV1x1.POST=1";
        // A stubbed call comes first; the listing that follows is then expected to contain the
        // category.
        json(ACCOUNT, "X-Charter-Auth", token(), STUBS, stubbed);
        assertThat(json("/circuitbreakers", "X-Charter-Auth", token()).findValuesAsText("id")).contains(AccountServiceClient.CATEGORY);
        JsonNode shown = json(breaker, "X-Charter-Auth", token());
        assertThat(shown.at("/properties/hystrix.command." + AccountServiceClient.CATEGORY + ".execution.isolation.thread.timeoutInMilliseconds").asText())
                .isEqualTo("10000");
        assertThat(shown.findValuesAsText("href")).contains("http://127.0.0.1:" + port + breaker + "/operations/open");

        // The finally block resets the breaker, so a forced open or closed state does not reach
        // the other tests that share this context.
        try {
            JsonNode open = MAPPER.readTree(send("POST", breaker + "/operations/open", "X-Charter-Auth", token()).body());
            assertThat(open.at("/properties/hystrix.command." + AccountServiceClient.CATEGORY + ".circuitBreaker.forceOpen").asText()).isEqualTo("true");
            // Once forced open, even a stubbed call is refused with 500 and a short-circuited
            // message.
            HttpResponse<String> shortCircuited = get(ACCOUNT, "X-Charter-Auth", token(), STUBS, stubbed);
            assertThat(shortCircuited.statusCode()).isEqualTo(500);
            assertThat(shortCircuited.body()).contains("short-circuited");

            send("POST", breaker + "/operations/close", "X-Charter-Auth", token());
            assertThat(json(breaker, "X-Charter-Auth", token()).at("/properties/hystrix.command." + AccountServiceClient.CATEGORY
                    + ".circuitBreaker.forceClosed").asText()).isEqualTo("true");
            assertThat(get(ACCOUNT, "X-Charter-Auth", token(), STUBS, stubbed).statusCode()).isEqualTo(200);
        } finally {
            JsonNode reset = MAPPER.readTree(send("POST", breaker + "/operations/reset", "X-Charter-Auth", token()).body());
            assertThat(reset.at("/properties/hystrix.command." + AccountServiceClient.CATEGORY + ".circuitBreaker.forceClosed").asText())
                    .isEqualTo("false");
        }
    }

    @Test
    void theRoutesCapabilityContextComesFromHeadersMatrixAndQueryVariables() throws Exception {
        // fields keeps two account fields; billerQualifier comes from the header, and with CSG
        // both links are expected, while ICOMS below leaves only self.
        JsonNode account = json(ACCOUNT + "?fields=accountNumber,divisionID", "X-Charter-Auth", token(), QUALIFIERS, "billerQualifier=CSG");
        assertThat(account.path("id").asText()).isEqualTo(GATEWAY_ID);
        assertThat(account.path("qualifiers")).isEqualTo(MAPPER.valueToTree(Map.of("billerQualifier", "CSG", "marketQualifier", "NTX")));
        assertThat(account.path("account")).isEqualTo(MAPPER.valueToTree(Map.of("accountNumber", "8260100", "divisionID", "NTX.001")));
        assertThat(account.path("links").findValuesAsText("href")).containsExactly(
                "http://localhost/api/accounts/v1;billerQualifier=CSG/accounts/NTX.001/8260100", "http://localhost/api/customers/v1/customers/NTX.001/8260100");
        JsonNode icoms = json(ACCOUNT, "X-Charter-Auth", token(), QUALIFIERS, "billerQualifier=ICOMS");
        assertThat(icoms.path("links").findValuesAsText("rel")).containsExactly("self");

        // A new account number gets a fresh 32-character id, and reading by that id gives back the
        // same source system identifiers.
        JsonNode created = json("/v1/account/8260200;system=CSG;instance=NTX.001", "X-Charter-Auth", token());
        assertThat(created.path("id").asText()).hasSize(32).isNotEqualTo(GATEWAY_ID);
        JsonNode read = json("/v1/gateway/account/" + created.path("id").asText(), "X-Charter-Auth", token(), QUALIFIERS, "billerQualifier=CSG");
        assertThat(read.path("sourceSystemIdentifiers")).isEqualTo(created.path("sourceSystemIdentifiers"));
        assertThat(read.at("/account/accountNumber").asText()).isEqualTo("8260200");
        // GATEWAY_ID without the qualifiers header is expected to give 400, and an id no account
        // has gives 404.
        assertThat(get("/v1/gateway/account/" + GATEWAY_ID, "X-Charter-Auth", token()).statusCode()).isEqualTo(400);
        assertThat(get("/v1/gateway/account/unknown", "X-Charter-Auth", token()).statusCode()).isEqualTo(404);
    }

    @Test
    void infrastructureAndApplicationCachesAreResolvedOnTheirClusters() throws Exception {
        json(ACCOUNT, "X-Charter-Auth", token(), QUALIFIERS, "billerQualifier=CSG");
        String templates = "/actuator/metrics/ApiClient.Hateoas.v1.Apis.api.Versions.version.Resources.resource.ActiveLinkTemplates.GET.successes";
        // The link-template success count is read before a second, identical request; an unchanged
        // count means the templates came from cache.
        double calls = authorized(templates).at("/measurements/0/value").asDouble();
        json(ACCOUNT, "X-Charter-Auth", token(), QUALIFIERS, "billerQualifier=CSG");
        assertThat(authorized(templates).at("/measurements/0/value").asDouble()).isEqualTo(calls);
        // Each map holds one entry on the infrastructure cluster, none on the application cluster,
        // and one in the application's near cache.
        for (String map : List.of("entityqualifiers.v1", "linktemplates.v1")) {
            assertThat(infrastructure.getMap(map).size()).isEqualTo(1);
            assertThat(application.getMap(map).size()).isZero();
            assertThat(infrastructureHazelcastInstance.getMap(map).getLocalMapStats().getNearCacheStats().getOwnedEntryCount()).isEqualTo(1);
        }
        // The account cache sits only on the application cluster, keyed by the list of division
        // and account number.
        assertThat(application.getMap(AccountServiceClient.CACHE).keySet()).contains(List.of("NTX.001", "8260100"));
        assertThat(infrastructure.getMap(AccountServiceClient.CACHE).size()).isZero();

        // Stopping and starting the Eureka registration is expected to empty both infrastructure
        // maps.
        registration.stop();
        registration.start();
        assertThat(infrastructure.getMap("entityqualifiers.v1").size()).isZero();
        assertThat(infrastructure.getMap("linktemplates.v1").size()).isZero();

        // The first transaction commits and the second is marked rollback-only, so only kept must
        // reach the notes map on the application cluster.
        TransactionTemplate transaction = new TransactionTemplate(hazelcastTransactionManager);
        transaction.executeWithoutResult(status -> transactionalTaskContext.getMap("notes").put("kept", "yes"));
        transaction.executeWithoutResult(status -> {
            transactionalTaskContext.getMap("notes").put("dropped", "no");
            status.setRollbackOnly();
        });
        assertThat(application.getMap("notes")).containsOnlyKeys("kept");
    }

    @Test
    void monitoredTransactionsAreCountedAndTimedInTheMetrics() throws Exception {
        // One account call is made first, so the identifier call's success counter and response
        // timer exist.
        json("/v1/account/8260100;system=CSG;instance=NTX.001", "X-Charter-Auth", token());
        assertThat(authorized("/actuator/metrics").path("names").toString())
                .contains("ApiClient.Identifier.v1.Identifiers.POST.successes", "ApiClient.Identifier.v1.Identifiers.POST.responseTime");
        assertThat(authorized("/actuator/metrics/ApiClient.Identifier.v1.Identifiers.POST.successes").at("/measurements/0/value").asDouble())
                .isGreaterThanOrEqualTo(1);
        // The timer is expected to report count, total time and maximum.
        assertThat(authorized("/actuator/metrics/ApiClient.Identifier.v1.Identifiers.POST.responseTime").findValuesAsText("statistic"))
                .contains("COUNT", "TOTAL_TIME", "MAX");
    }

    @Test
    void infoReportsLibraryVersionsGitTransactionPathsAndAdvertizedQualifiers() throws Exception {
        // A 1 ms stubbed call first, so the route's transaction path records the service client
        // category it called.
        json(ACCOUNT, "X-Charter-Auth", token(), STUBS, "SpectrumCore.Account.GetAccountV1x1.POST=1");
        JsonNode info = json("/actuator/info");
        assertThat(info.at("/libraryVersions/spring-boot").asText()).isEqualTo("2.4.13");
        assertThat(info.at("/git/commit/id").asText()).matches("[0-9a-f]{7}");
        assertThat(info.at("/transactionPaths/CapabilityApi.Example.webapi.V1.Account.id.GET/calls").has(AccountServiceClient.CATEGORY)).isTrue();
        // advertizedQualifiers must hold exactly these two pairs.
        assertThat(info.path("advertizedQualifiers")).isEqualTo(MAPPER.valueToTree(Map.of("billerQualifier", "CSG", "regionQualifier", "central")));
    }

    @Test
    void theRouteCallsTheBackEndThroughHystrixOrAnswersTheStubAfterItsPause() throws Exception {
        String unavailable = "/v1/account/1000001;system=CSG;instance=DWN.001";
        // Division DWN.001 makes the back end fail; the 500 body must name the category and carry
        // the back end's message.
        HttpResponse<String> failed = get(unavailable, "X-Charter-Auth", token());
        assertThat(failed.statusCode()).isEqualTo(500);
        assertThat(failed.body()).contains("SpectrumCore.Account.GetAccountV1x1.POST service is having an issue", "Division DWN.001 is unavailable");

        long start = System.nanoTime();
        // Stubbed at 300 ms, the same request succeeds after at least 300,000,000 ns, and the stub
        // fills the field with its own name, divisionID.
        JsonNode stubbed = json(unavailable, "X-Charter-Auth", token(), STUBS, "SpectrumCore.Account.GetAccountV1x1.POST=300");
        assertThat(System.nanoTime() - start).isGreaterThanOrEqualTo(300_000_000L);
        assertThat(stubbed.at("/account/divisionID").asText()).isEqualTo("divisionID");

        // Without the stub header the back end answers for 8260200, with its first phone number.
        assertThat(json("/v1/account/8260200;system=CSG;instance=NTX.001", "X-Charter-Auth", token()).at("/account/phone/0/number").asText())
                .isEqualTo("2145550300");
        assertThat(json("/actuator/info").at("/transactionPaths/" + AccountServiceClient.CATEGORY + "/calls").has("SpectrumCore.Account.GetAccountV1x1.POST"))
                .isTrue();
    }
}
