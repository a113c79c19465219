/*
 * Runs the older customer invocations as an application would. A Spring context binds per-category
 * properties, imports the three invocation configurations and exposes the invocation beans, which
 * call a BackEndStub over HTTP. Each test must call start with an invoker and a concurrent-request
 * strategy before using any bean, and stop closes that context afterwards. start also swaps in a
 * template factory whose templates count every outgoing request in backEndCalls; the cache test
 * uses this count to show that a second get never reaches the back end.
 */
package com.lanrofen.gateway.spectrumcore.customer.invocation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.common.identifier.SourceSystemIdentifier;
import com.lanrofen.gateway.data.common.config.JacksonSerializationConfigurer;
import com.lanrofen.gateway.spectrumcore.customer.representation.Email;
import com.lanrofen.gateway.spectrumcore.customer.representation.Phone;
import com.lanrofen.gateway.spectrumcore.customer.representation.get.GetCustomer;
import com.lanrofen.gateway.spectrumcore.customer.representation.get.GetCustomerResponseRoot;
import com.lanrofen.gateway.spectrumcore.customer.representation.update.UpdateCustomerRequestRoot;
import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.serviceclient.DistributedRequestCollapsingServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.SimpleServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.SubclassServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore.SpectrumCoreResponseErrorHandler;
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

import java.net.ServerSocket;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.context.scope.refresh.RefreshScope;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.MapPropertySource;
import org.springframework.web.client.RestTemplate;

/**
 * The old customer invocations, from their configuration beans, through their Hystrix commands
 * against the back-end stand-in and, for caching, a Hazelcast member on loopback.
 */
class OldGenerationCustomerInvocationsTest {

    /**
     * The seeded account, under the source system code this older generation uses; it starts with
     * a Home then a Business phone.
     */
    private static final SourceSystemIdentifier ACCOUNT = new SourceSystemIdentifier("SPC", "NTX.001", "8260100");

    /**
     * JUnit makes a new test instance per method, so this count starts at zero in every test. It
     * rises by one for each HTTP request that any template built in start sends.
     */
    private final AtomicInteger backEndCalls = new AtomicInteger();
    private HttpServer backEnd;
    private AnnotationConfigApplicationContext context;
    /**
     * Taken from the context in start, so it is null until start has run.
     */
    private CustomerRequestFactory requests;

    /** Imported, as an application does: scanned, a configuration's name clashes with its bean's. */
    @EnableConfigurationProperties
    @Import({GetCustomerInvocationConfiguration.class, UpdateCustomerInvocationConfiguration.class,
            DeleteCustomerPhoneInvocationConfiguration.class})
    static class Wiring {
        // Declared static, so Spring can create this refresh scope without first creating a Wiring
        // instance.
        @Bean
        static RefreshScope refreshScope() {
            return new RefreshScope();
        }
    }

    @BeforeEach
    void startBackEnd() throws Exception {
        // Port 0 lets the system pick a free port; start reads it back for the endpoint URL.
        backEnd = BackEndStub.start(0, BackEndStub.class.getResourceAsStream("/backend-seed.json"), "--missing-as-empty");
    }

    /** The invocations with the given strategy, their template factory counting the back end's calls. */
    private void start(SubclassServiceInvoker invoker, String concurrentRequestStrategy) {
        Map<String, Object> properties = new HashMap<>();
        // All three categories get the same settings, each under its own prefix.
        for (String category : List.of(GetCustomerInvocation.CATEGORY, UpdateCustomerInvocation.CATEGORY,
                DeleteCustomerPhoneInvocation.CATEGORY)) {
            for (String setting : new String[] {"endpoint.url=http://127.0.0.1:" + backEnd.getAddress().getPort() + "/customer",
                    "concurrentRequestStrategy=" + concurrentRequestStrategy, "payloadSensitive=false", "certificateAuthenticationStrategy=DEFAULT",
                    "responseErrorHandlerClass=" + SpectrumCoreResponseErrorHandler.class.getName(), "circuitBreaker.threadPoolSize=4",
                    "circuitBreaker.threadPoolQueueSize=4", "circuitBreaker.threadTimeoutMillis=10000",
                    "circuitBreaker.requestVolumeThreshold=20", "circuitBreaker.errorThresholdPercentage=50",
                    "circuitBreaker.sleepWindowMillis=5000", "httpTimeouts.connectionMillis=2000", "httpTimeouts.socketMillis=10000"}) {
                // Splits at the first '='. Under category C, "circuitBreaker.threadPoolSize=4"
                // becomes key C.circuitBreaker.threadPoolSize with value "4"; anything after that
                // first '=' stays in the value.
                properties.put(category + "." + setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
            }
        }
        context = new AnnotationConfigApplicationContext();
        // addFirst puts this source ahead of every other, so these values win over any the
        // environment already holds.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
        // The invoker passed in decides how each invocation is run, either directly or through the
        // Hazelcast-backed collapsing invoker.
        context.registerBean(SubclassServiceInvocationContextFactory.class, () -> new SubclassServiceInvocationContextFactory(invoker));
        context.registerBean(InvocationRestTemplateFactory.class, () -> new InvocationRestTemplateFactory(
                new HttpClientFactory(new SslContextFactory(null)), new ResponseErrorHandlerFactory(new ObjectMapper())) {
            @Override
            public RestTemplate createTemplate(WebApiTransaction transaction, RestServiceInvocation configuration,
                    TracePayloadLoggingInterceptorFactory interceptorFactory) {
                // The parent builds the template as usual, and the counting interceptor is then
                // added after any it already has.
                RestTemplate template = super.createTemplate(transaction, configuration, interceptorFactory);
                template.getInterceptors().add((request, body, execution) -> {
                    backEndCalls.incrementAndGet();
                    // Passes the request on unchanged, so counting has no effect on what the back
                    // end sees.
                    return execution.execute(request, body);
                });
                return template;
            }
        });
        // Registers Wiring and then refreshes; no bean, the request factory included, is available
        // before refresh.
        context.register(Wiring.class);
        context.refresh();
        requests = context.getBean(CustomerRequestFactory.class);
    }

    @AfterEach
    void stop() {
        // The context is closed first, while the back end is still up.
        context.close();
        backEnd.stop(0);
    }

    private static WebApiTransaction transaction() {
        // One random UUID serves as both transaction identifiers. Each call makes a new one, so no
        // two invocations share a transaction.
        UUID id = UUID.randomUUID();
        return new WebApiTransactionContext("test", "tester", "localhost", "http://127.0.0.1",
                new Transaction(id, id, null, "Test", null, new Date()), Map.of());
    }

    private GetCustomer get(SourceSystemIdentifier account) {
        // Looks the get invocation up afresh each time and returns only the customer part of the
        // answer.
        return context.getBean(GetCustomerInvocation.class).invoke(requests.createGetCustomerRequest(account), transaction())
                .getGetCustomerResponse().getCustomer();
    }

    @Test
    void getCustomerReturnsTheHeldCustomerAndAnAnswerWithoutOneIsNotFound() {
        start(new SimpleServiceInvoker(), "INDEPENDENT");
        assertThat(get(ACCOUNT).getPhone()).extracting(Phone::getType).containsExactly("Home", "Business");

        // The not-found message names the account number but not its division.
        assertThatThrownBy(() -> get(new SourceSystemIdentifier("SPC", "NTX.001", "0000000")))
                .isInstanceOf(ResourceNotFoundException.class).hasMessage("Customer associated with account 0000000 could not be found.");
    }

    @Test
    void updateCustomerChangesTheContactInformation() {
        start(new SimpleServiceInvoker(), "INDEPENDENT");
        UpdateCustomerRequestRoot update = new UpdateCustomerRequestRoot(
                requests.createContactInformationUpdateRequest(ACCOUNT, "pat@example.test", "2145550111", null, null));

        assertThat(context.getBean(UpdateCustomerInvocation.class).invoke(update, transaction()).getUpdateCustomerResponse()
                .getPartialErrorList()).isEmpty();

        GetCustomer customer = get(ACCOUNT);
        assertThat(customer.getEmail()).extracting(Email::getAddress).containsExactly("pat@example.test");
        // The seeded 2145550199 is still held beside the new 2145550111; order is not checked.
        assertThat(customer.getPhone()).extracting(Phone::getNumber).containsExactlyInAnyOrder("2145550199", "2145550111");
    }

    @Test
    void deleteCustomerPhoneRemovesThePhonesOfTheTypesNamed() {
        start(new SimpleServiceInvoker(), "INDEPENDENT");
        context.getBean(DeleteCustomerPhoneInvocation.class).invoke(requests.createDeleteCustomerPhoneRequest(ACCOUNT,
                List.of("Business")), transaction());

        // Only the Home phone is left.
        assertThat(get(ACCOUNT).getPhone()).extracting(Phone::getType).containsExactly("Home");
    }

    /** As an application does, the answer's root is registered for Jackson: its parts are no Java Serializable. */
    @Test
    void aCachedAnswerIsServedWithoutASecondBackEndCall() throws Exception {
        int port;
        // Opens a socket on port 0 and closes it at once, to learn a free port that both the
        // member and the client can be told about.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Config config = new Config().setClusterName("old-customer-test");
        config.setProperty("hazelcast.phone.home.enabled", "false");
        // Auto-increment is off, so the member binds exactly that port, which is the only address
        // given to the client.
        NetworkConfig network = config.getNetworkConfig().setPort(port).setPortAutoIncrement(false);
        network.getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        network.getJoin().getMulticastConfig().setEnabled(false);
        HazelcastInstance member = Hazelcast.newHazelcastInstance(config);
        ClientConfig clientConfig = new ClientConfig().setClusterName("old-customer-test");
        clientConfig.getNetworkConfig().addAddress("127.0.0.1:" + port);
        JacksonSerializationConfigurer serialization = new JacksonSerializationConfigurer();
        serialization.registerMapRootClass(GetCustomerResponseRoot.class);
        // The serialization settings go into the client's config before the client is created from
        // it.
        serialization.configureSerialization(clientConfig.getSerializationConfig());
        HazelcastInstance client = HazelcastClient.newHazelcastClient(clientConfig);
        try {
            // CACHE, with the collapsing invoker on the client, sends answers through the member's
            // map.
            start(new DistributedRequestCollapsingServiceInvoker(client), "CACHE");

            assertThat(get(ACCOUNT).getPhone()).extracting(Phone::getType).containsExactly("Home", "Business");
            assertThat(get(ACCOUNT).getPhone()).extracting(Phone::getType).containsExactly("Home", "Business");
            // Two identical gets but one back-end request: the second was served from the cache.
            assertThat(backEndCalls).hasValue(1);
        } finally {
            // Shuts down the client first, then the member it is connected to, even when an
            // assertion fails.
            client.shutdown();
            member.shutdown();
        }
    }
}
