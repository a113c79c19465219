/*
 * Shares one Hazelcast member and one loopback client across all tests, while each test gets a new
 * HTTP back end from the seed file, an emptied invocation map and its own Spring context. A test
 * first calls start with an invoker and a concurrent request strategy; start writes the settings
 * of both invocation categories into a property source, registers the invoker and a template
 * factory whose interceptor counts back-end requests, and then refreshes the context. Reads and
 * updates go through the invocation beans with a fresh transaction each, and the count shows when
 * collapsing, caching or a stub kept a call away from the back end. Every test must call start,
 * because stop closes the context.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.data.common.config.JacksonSerializationConfigurer;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccount;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountResponseRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.Phone;
import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountRequestRoot;
import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.exception.BadRequestException;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.exception.ServiceInvocationException;
import com.lanrofen.gateway.webapi.serviceclient.DistributedRequestCollapsingServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationCacheEntryRemover;
import com.lanrofen.gateway.webapi.serviceclient.SimpleServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.SubclassServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore.SpectrumCoreResponseErrorHandler;
import com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore.SpectrumCoreServiceInvocationException;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.network.SslContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.HttpClientFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.ResponseErrorHandlerFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.TracePayloadLoggingInterceptorFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.Config;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sun.net.httpserver.HttpServer;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.context.scope.refresh.RefreshScope;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.MapPropertySource;
import org.springframework.web.client.RestTemplate;

/**
 * The old account invocations, from their configuration beans, through their Hystrix commands
 * against the back-end stand-in and, for collapsing and caching, a Hazelcast member on loopback.
 */
class OldGenerationAccountInvocationsTest {

    /**
     * Created once in startCluster and shut down in stopCluster; the invokers reach the member
     * only through the client.
     */
    private static HazelcastInstance member;
    private static HazelcastInstance client;

    /**
     * A new counter per test instance, raised by the interceptor added in start for every request
     * sent to the back end.
     */
    private final AtomicInteger backEndCalls = new AtomicInteger();
    private HttpServer backEnd;
    private AnnotationConfigApplicationContext context;

    @BeforeAll
    static void startCluster() throws Exception {
        // A server socket on port 0 finds a free port and is closed again, so the member can bind
        // that port and the client can be given its exact address.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The client config must carry the same cluster name to join this member.
        Config config = new Config().setClusterName("old-generation-test");
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.setProperty("hazelcast.socket.bind.any", "false");
        NetworkConfig network = config.getNetworkConfig().setPort(port).setPortAutoIncrement(false);
        network.getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        // Multicast join is off, so the member does not look for other members on the network.
        network.getJoin().getMulticastConfig().setEnabled(false);
        member = Hazelcast.newHazelcastInstance(config);
        // As the infrastructure client does for its own map roots, the account answer gets a
        // Jackson serializer: its parts are no Java Serializable.
        ClientConfig clientConfig = new ClientConfig().setClusterName("old-generation-test");
        clientConfig.setProperty("hazelcast.phone.home.enabled", "false");
        clientConfig.getNetworkConfig().addAddress("127.0.0.1:" + port);
        // The serializer goes into the client's serialization config before the client is created,
        // since that config is read when the client starts.
        JacksonSerializationConfigurer serialization = new JacksonSerializationConfigurer();
        serialization.registerMapRootClass(GetAccountResponseRoot.class);
        serialization.configureSerialization(clientConfig.getSerializationConfig());
        client = HazelcastClient.newHazelcastClient(clientConfig);
    }

    @AfterAll
    static void stopCluster() {
        client.shutdown();
        member.shutdown();
    }

    @BeforeEach
    void startBackEnd() throws Exception {
        backEnd = BackEndStub.start(0, BackEndStub.class.getResourceAsStream("/backend-seed.json"), "--missing-as-empty");
        // Emptying the shared map keeps collapsed or cached answers from an earlier test out of
        // this one, where they would lower the call count.
        client.getMap(SubclassServiceInvoker.SERVICE_INVOCATION_DATA_GRID_MAP_NAME).clear();
    }

    @AfterEach
    void stop() {
        context.close();
        backEnd.stop(0);
    }

    /** Imported, as an application does: scanned, a configuration's name clashes with its bean's. */
    @EnableConfigurationProperties
    @Import({GetAccountInvocationConfiguration.class, UpdateAccountInvocationConfiguration.class})
    static class Wiring {
        // Static so the refresh scope, a bean factory post-processor, can be created without a
        // Wiring instance; a plain annotation context supplies no refresh scope of its own.
        @Bean
        static RefreshScope refreshScope() {
            return new RefreshScope();
        }
    }

    /** Both invocations with the given strategy, their template factory counting the back end's calls. */
    private void start(SubclassServiceInvoker invoker, String concurrentRequestStrategy) {
        Map<String, Object> properties = new HashMap<>();
        for (String category : List.of(GetAccountInvocation.CATEGORY, UpdateAccountInvocation.CATEGORY)) {
            // A thread pool and queue of 10 each exceed the six concurrent callers of the collapse
            // test, and a request volume threshold of 20 is above the few failing calls any test
            // makes, so the circuit breaker has no cause to open.
            for (String setting : new String[] {"endpoint.url=http://127.0.0.1:" + backEnd.getAddress().getPort() + "/account",
                    "concurrentRequestStrategy=" + concurrentRequestStrategy, "payloadSensitive=false",
                    "certificateAuthenticationStrategy=DEFAULT", "responseErrorHandlerClass=" + SpectrumCoreResponseErrorHandler.class.getName(),
                    "circuitBreaker.threadPoolSize=10", "circuitBreaker.threadPoolQueueSize=10", "circuitBreaker.threadTimeoutMillis=10000",
                    "circuitBreaker.requestVolumeThreshold=20", "circuitBreaker.errorThresholdPercentage=50",
                    "circuitBreaker.sleepWindowMillis=5000", "httpTimeouts.connectionMillis=2000", "httpTimeouts.socketMillis=10000"}) {
                // Each setting is split at its first '=', e.g.
                // "concurrentRequestStrategy=COLLAPSE" becomes key
                // "category.concurrentRequestStrategy" with value "COLLAPSE"; the endpoint URL
                // holds no '=', so all of its text after the key is the value.
                properties.put(category + "." + setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
            }
        }
        context = new AnnotationConfigApplicationContext();
        // Added first so these values win over any other property source with the same key.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
        // The invoker passed in by the test and the strategy are the only settings that differ
        // between tests.
        context.registerBean(SubclassServiceInvocationContextFactory.class, () -> new SubclassServiceInvocationContextFactory(invoker));
        context.registerBean(InvocationRestTemplateFactory.class, () -> new InvocationRestTemplateFactory(
                new HttpClientFactory(new SslContextFactory(null)), new ResponseErrorHandlerFactory(new ObjectMapper())) {
            @Override
            public RestTemplate createTemplate(WebApiTransaction transaction, RestServiceInvocation configuration,
                    TracePayloadLoggingInterceptorFactory interceptorFactory) {
                // The parent builds the template as configured; the counting interceptor is
                // appended to it, so it sees each request the template executes and none that a
                // stub or the cache answers.
                RestTemplate template = super.createTemplate(transaction, configuration, interceptorFactory);
                template.getInterceptors().add((request, body, execution) -> {
                    backEndCalls.incrementAndGet();
                    return execution.execute(request, body);
                });
                return template;
            }
        });
        context.register(Wiring.class);
        // Refresh comes last, after every bean and the Wiring class are registered.
        context.refresh();
    }

    private static WebApiTransaction transaction(Map<String, Long> stubResponseTimesByCategory) {
        // A random id used for both transaction ids keeps each call's transaction distinct; the
        // map gives stub response times by category.
        UUID id = UUID.randomUUID();
        return new WebApiTransactionContext("test", "tester", "localhost", "http://127.0.0.1",
                new Transaction(id, id, null, "Test", null, new Date()), stubResponseTimesByCategory);
    }

    /**
     * Every read uses an empty stub map, so it reaches the invoker and, unless collapsed or
     * cached, the back end.
     */
    private GetAccount get(String division, String account) {
        return context.getBean(GetAccountInvocation.class).invoke(GetAccountRequestRoot.builder().withDivisionId(division)
                .withAccountNumber(account).build(), transaction(Map.of())).getGetAccountResponse().getAccount();
    }

    @Test
    void getAccountReturnsTheHeldAccountAndLogsTheRequestWithItsCimLogger() {
        start(new SimpleServiceInvoker(), "INDEPENDENT");
        ListAppender<ILoggingEvent> log = new ListAppender<>();
        log.start();
        // Logback's logger for the invocation class is set to INFO and given a list appender, so
        // the request line it writes can be read back.
        Logger logger = (Logger) LoggerFactory.getLogger(GetAccountInvocation.class);
        logger.setLevel(Level.INFO);
        logger.addAppender(log);

        GetAccount account = get("NTX.001", "8260100");

        assertThat(account.getPhone()).extracting(Phone::getNumber).containsExactly("2145550100");
        assertThat(account.getServiceAddress().getLine2()).isEqualTo("Apt 4");
        // At least one captured line must contain all three texts.
        assertThat(log.list).extracting(ILoggingEvent::getFormattedMessage)
                .anySatisfy(line -> assertThat(line).contains("Calling cross-network service", "DivisionId=NTX.001", "AccountNumber=8260100"));
    }

    @Test
    void answersWithoutTheAccountAndErrorStatusesBecomeTheirExceptions() {
        start(new SimpleServiceInvoker(), "INDEPENDENT");

        assertThatThrownBy(() -> get("NTX.001", "0000000")).isInstanceOf(ResourceNotFoundException.class)
                .hasMessage("Account NTX.001 0000000 does not exist");
        // A null account number must be refused as a bad request.
        assertThatThrownBy(() -> get("NTX.001", null)).isInstanceOf(BadRequestException.class)
                .hasMessageContaining("needs a divisionID and an accountNumber");
        // The 503 answer, turned into a SpectrumCoreServiceInvocationException by the configured
        // error handler, reaches the caller as the cause of a ServiceInvocationException.
        assertThatThrownBy(() -> get("DWN.001", "1000001")).isInstanceOf(ServiceInvocationException.class)
                .getCause().isInstanceOf(SpectrumCoreServiceInvocationException.class).hasMessageContaining("Division DWN.001 is unavailable");
    }

    @Test
    void updateAccountChangesWhatGetReturns() {
        start(new SimpleServiceInvoker(), "INDEPENDENT");

        // Only the ppvCreditLimit changes; the read below must then return 75.00.
        assertThat(context.getBean(UpdateAccountInvocation.class).invoke(new UpdateAccountRequestRoot.Builder("NTX.001", "8260100")
                .withPpvCreditLimit(new BigDecimal("75.00")).build(), transaction(Map.of())).getUpdateAccountResponse()
                .getPartialErrorList()).isEmpty();

        assertThat(get("NTX.001", "8260100").getAccountDetail().getPpvCreditLimit()).isEqualByComparingTo("75.00");
    }

    /** The stub header's category=pause pairs reach the transaction as stub response times. */
    @Test
    void aStubbedCategoryPausesAndAnswersWithoutTheBackEnd() {
        start(new SimpleServiceInvoker(), "INDEPENDENT");
        long start = System.nanoTime();

        // A stub time of 150 for the get category makes the call answer from its fixed response
        // after a pause of at least 150_000_000 ns, as the checks below require.
        GetAccount account = context.getBean(GetAccountInvocation.class).invoke(GetAccountRequestRoot.builder()
                .withDivisionId("NTX.001").withAccountNumber("0000000").build(), transaction(Map.of(GetAccountInvocation.CATEGORY, 150L)))
                .getGetAccountResponse().getAccount();

        assertThat(System.nanoTime() - start).isGreaterThanOrEqualTo(150_000_000L);
        assertThat(account.getPhone()).extracting(Phone::getType).containsExactly("Home", "Business");
        // No request reached the back end, which holds no account 0000000 anyway.
        assertThat(backEndCalls).hasValue(0);
    }

    @Test
    void collapsedIdenticalConcurrentCallsReachTheBackEndOnce() throws Exception {
        // Collapsing needs the distributed invoker on the Hazelcast client together with the
        // COLLAPSE strategy.
        start(new DistributedRequestCollapsingServiceInvoker(client), "COLLAPSE");
        ExecutorService callers = Executors.newFixedThreadPool(6);
        List<Future<GetAccount>> accounts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            accounts.add(callers.submit(() -> get("NTX.001", "8260100")));
        }
        for (Future<GetAccount> account : accounts) {
            assertThat(account.get().getAccountNumber()).isEqualTo("8260100");
        }
        callers.shutdown();

        // Six identical calls but one back-end request: the other callers were answered with the
        // collapsed result.
        assertThat(backEndCalls).hasValue(1);
    }

    @Test
    void cachedAnswersAndFailuresAreServedUntilTheEntryIsRemoved() {
        start(new DistributedRequestCollapsingServiceInvoker(client), "CACHE");
        get("NTX.001", "8260100");
        get("NTX.001", "8260100");
        // Two reads, one request: the second read came from the cache.
        assertThat(backEndCalls).hasValue(1);

        // The entry is found by the same request and category, so removing it sends the next read
        // back to the back end and raises the count to 2.
        new ServiceInvocationCacheEntryRemover(client).removeEntry(GetAccountRequestRoot.builder().withDivisionId("NTX.001")
                .withAccountNumber("8260100").build(), GetAccountInvocation.CATEGORY);
        get("NTX.001", "8260100");
        assertThat(backEndCalls).hasValue(2);

        assertThatThrownBy(() -> get("NTX.001", "0000000")).isInstanceOf(ResourceNotFoundException.class);
        assertThatThrownBy(() -> get("NTX.001", "0000000")).isInstanceOf(ResourceNotFoundException.class);
        // Two failing reads add only one request, taking the count from 2 to 3, so the failure was
        // cached like an answer.
        assertThat(backEndCalls).hasValue(3);
    }
}
