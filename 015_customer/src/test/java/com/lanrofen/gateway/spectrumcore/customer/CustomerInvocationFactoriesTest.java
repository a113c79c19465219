/*
 * Drives the get, update and delete-phone invocation factories over real HTTP against a
 * BackEndStub that is started afresh from the same seed resource before each test and stopped
 * after it. Every invocation is built by create with a PassThrough resiliency adapter, so back-end
 * errors come back inside the Result for the tests to inspect instead of being thrown. Update and
 * delete tests change the held customer and then read it back with a new get invocation. The last
 * test adds a one-member Hazelcast cluster on loopback to show get requests collapsing by account
 * and division, and the header that bypasses that cache.
 */
package com.lanrofen.gateway.spectrumcore.customer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.DeleteCustomerPhoneInvocationFactory;
import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.FixedResponseDeleteCustomerPhoneInvocationStubDecorator;
import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation.DeleteCustomerPhoneRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation.DeleteCustomerPhoneResponseRoot;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.FixedResponseGetCustomerInvocationStubDecorator;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.GetCustomerInvocationFactory;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomer;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerResponseRoot;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.requestcollapse.GetCustomerKeyGenerator;
import com.lanrofen.gateway.spectrumcore.customer.representation.Phone;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.FixedResponseUpdateCustomerInvocationStubDecorator;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.UpdateCustomerInvocationFactory;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomerResponseRoot;
import com.lanrofen.gateway.spectrumcore.error.Error;
import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.function.ResiliencyAdapter;
import com.lanrofen.gateway.webapi.core.representation.SourceSystemIdentifier;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl.RequestCollapseFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractNoUserAuthInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.error.RestInvocationFailureException;
import com.lanrofen.gateway.webapi.serviceclient.rest.error.RestInvocationFalloutException;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.AbstractInvocationFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.AbstractInvocationFactoryBuilder;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.HttpClientFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.RestTemplateFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.ssl.SslContextFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sun.net.httpserver.HttpServer;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.DefaultResourceLoader;

class CustomerInvocationFactoriesTest {

    /**
     * A customer the seed holds. Before any change it has a Home then a Business phone, a first
     * e-mail and address, and security code 7731.
     */
    private static final SourceSystemIdentifier ANA = new SourceSystemIdentifier("spectrum-core", "NTX.001", "8260100");
    /**
     * Same division as ANA, but an account the back end has no customer for, so calls with it end
     * in a fallout.
     */
    private static final SourceSystemIdentifier UNKNOWN = new SourceSystemIdentifier("spectrum-core", "NTX.001", "0000000");
    /**
     * A division the back end answers as unavailable with status 503; it is used for the failure
     * case of each operation.
     */
    private static final SourceSystemIdentifier UNAVAILABLE = new SourceSystemIdentifier("spectrum-core", "DWN.001", "1000001");

    /**
     * Exists only because the properties base class is abstract; create sets its endpoint URL
     * before each use.
     */
    static class Properties extends AbstractNoUserAuthInvocationProperties {
    }

    /** Puts the value or the exception into the Result, and no more. */
    static class PassThrough<I, O> implements ResiliencyAdapter<I, O> {
        @Override
        public Function<I, Result<O>> adapt(Function<I, O> target, WebApiTransaction webApiTransaction) {
            // Calls the target on the caller's thread, with no retry, timeout or fallback.
            return request -> {
                try {
                    return new Result<>(target.apply(request));
                } catch (RuntimeException e) {
                    return new Result<>(e);
                }
            };
        }

        @Override
        public Function<I, CompletableFuture<Result<O>>> adaptAsync(Function<I, O> target, WebApiTransaction webApiTransaction) {
            // Runs the synchronous path at once and wraps its Result in an already completed
            // future, so async callers see the same outcome with no extra thread.
            return request -> CompletableFuture.completedFuture(adapt(target, webApiTransaction).apply(request));
        }
    }

    /**
     * Builds every request root used below; unlike the invocations, it does not depend on the back
     * end's port.
     */
    private final CustomerRequestFactory requests = new CustomerRequestFactory();
    /**
     * Shared by all invocations of one test and shut down in stopBackEnd once the test is done.
     */
    private final HttpClientFactory httpClients = new HttpClientFactory(new SslContextFactory(new DefaultResourceLoader()), Optional.empty());
    /**
     * A parent transaction with no extra headers, so invocations built on it use the collapse
     * cache as normal.
     */
    private final WebApiTransaction tx = WebApiTransaction.builder().withTransaction(Transaction.create("test")).withApplicationId("test").build();
    private HttpServer backEnd;

    @BeforeEach
    void startBackEnd() throws Exception {
        // Port 0 lets the system choose a free port; create reads the actual one back from the
        // server address.
        backEnd = BackEndStub.start(0, BackEndStub.class.getResourceAsStream("/backend-seed.json"));
    }

    @AfterEach
    void stopBackEnd() {
        // Stops at once with no grace period, before the HTTP clients are shut down.
        backEnd.stop(0);
        httpClients.shutdown();
    }

    /**
     * Builds one invocation function bound to parent. The endpoint points at this test's back end,
     * each call gets a new client under a random name, the lifespan reporter drops its reports,
     * and resiliency is PassThrough. A null stub leaves the real HTTP call in place, while a stub
     * decorator answers instead.
     */
    private <I, O, T extends AbstractInvocationFactory<I, O>> Function<I, Result<O>> create(AbstractInvocationFactoryBuilder<I, O, T> builder,
            FunctionDecorator<I, O> stub, WebApiTransaction parent) {
        Properties properties = new Properties();
        properties.setEndpointUrl("http://127.0.0.1:" + backEnd.getAddress().getPort() + "/spectrum-core/customer");
        return builder.withObjectMapper(new ObjectMapper()).withConfiguration(properties)
                .withRestTemplateFactory(new RestTemplateFactory(new RestTemplateBuilder(), null))
                .withHttpClient(httpClients.createClient(UUID.randomUUID().toString(), properties))
                .withLifespanTransactionReporter((text, t) -> { }).withResiliency(new PassThrough<>()).withStub(stub).build().create(parent);
    }

    private Result<GetCustomerResponseRoot> get(SourceSystemIdentifier account) {
        // Builds a fresh, undecorated get invocation on tx for every read.
        return create(new GetCustomerInvocationFactory.Builder(), null, tx).apply(requests.createGetCustomerRequest(account));
    }

    private GetCustomer customer(SourceSystemIdentifier account) {
        // Unwraps a successful answer down to the customer; meant only for accounts the back end
        // holds.
        return get(account).getValue().getGetCustomerResponse().getCustomer();
    }

    /** A 4xx answer is a fallout and a 5xx a failure, each carrying the back end's message. */
    private static void assertFalloutAndFailure(Result<?> fallout, String message, Result<?> unavailableDivision) {
        // The back end's text appears in the exception message after message=, so only that part
        // is matched, not the whole message.
        assertThat(fallout.getException()).isInstanceOf(RestInvocationFalloutException.class).hasMessageContaining("message=" + message);
        assertThat(unavailableDivision.getException()).isInstanceOf(RestInvocationFailureException.class)
                .hasMessageContaining("message=Division DWN.001 is unavailable");
        // The cast holds only because the type check above has passed; the status must be exactly
        // 503.
        assertThat(((RestInvocationFailureException) unavailableDivision.getException()).getStatusCode()).isEqualTo(503);
    }

    @Test
    void getCustomerReturnsTheHeldCustomer() {
        GetCustomer customer = customer(ANA);

        // containsExactly also fixes the order in which the back end lists the phones.
        assertThat(customer.getPhone()).extracting(Phone::getType).containsExactly("Home", "Business");
        assertThat(customer.getEmail().get(0).getAddress()).isEqualTo("ana.rivera@example.com");
        assertThat(customer.getAddress().get(0).getStatementCode()).isEqualTo("01");
        // Each operation is checked for both error kinds in the same test that checks its success.
        assertFalloutAndFailure(get(UNKNOWN), "Customer of account NTX.001 0000000 does not exist", get(UNAVAILABLE));
    }

    @Test
    void updateCustomerAppliesWhatTheRequestFactoryBuilds() {
        Function<UpdateCustomerRequestRoot, Result<UpdateCustomerResponseRoot>> update =
                create(new UpdateCustomerInvocationFactory.Builder(), null, tx);

        // An empty secondary phone is left out, so the business phone stays as it was.
        assertThat(update.apply(new UpdateCustomerRequestRoot(requests.createContactInformationUpdateRequest(ANA, "ana@example.org",
                "2145550111", "", "RES"))).getValue().getUpdateCustomerResponse().getPartialErrorList()).isEmpty();
        // The primary phone is always sent, a missing number too, which the back end reports as a partial error.
        List<Error> partialErrors = update.apply(new UpdateCustomerRequestRoot(requests.createContactInformationUpdateRequest(ANA,
                "ana@example.org", null, "2145550122", "RES"))).getValue().getUpdateCustomerResponse().getPartialErrorList();
        // Exactly one partial error, coded PHONE, comes from the null primary number. The Business
        // number in the same request is still applied, as the read below shows.
        assertThat(partialErrors).extracting(Error::getCode).containsExactly("PHONE");
        // This factory method already returns an UpdateCustomerRequestRoot, so unlike the other
        // update requests it is passed as is. Its answer is not checked here, only its effect
        // below.
        update.apply(requests.createAuthorizedUsersUpdateRequest(ANA, List.of("Eva Rivera")));
        // This overload takes a fourth argument beyond the three used further down.
        update.apply(new UpdateCustomerRequestRoot(requests.createSecurityCodeUpdateRequest(ANA, "9000", "RES", "operator-7")));

        // One read after all four updates. The Home number comes from the first request and the
        // Business number from the second; phone order is left free with
        // containsExactlyInAnyOrder.
        GetCustomer customer = customer(ANA);
        assertThat(customer.getPhone()).extracting(Phone::getNumber, Phone::getType)
                .containsExactlyInAnyOrder(tuple("2145550111", "Home"), tuple("2145550122", "Business"));
        assertThat(customer.getEmail().get(0).getAddress()).isEqualTo("ana@example.org");
        // Only Eva Rivera is listed afterwards.
        assertThat(customer.getAuthorizedUsers()).containsExactly("Eva Rivera");
        assertThat(customer.getSecurityCode()).isEqualTo("9000");
        // The security-code update is the one used for both error cases.
        assertFalloutAndFailure(update.apply(new UpdateCustomerRequestRoot(requests.createSecurityCodeUpdateRequest(UNKNOWN, "1", "RES"))),
                "Customer of account NTX.001 0000000 does not exist",
                update.apply(new UpdateCustomerRequestRoot(requests.createSecurityCodeUpdateRequest(UNAVAILABLE, "1", "RES"))));
    }

    @Test
    void deleteCustomerPhoneRemovesThePhonesOfTheTypesNamed() {
        Function<DeleteCustomerPhoneRequestRoot, Result<DeleteCustomerPhoneResponseRoot>> delete =
                create(new DeleteCustomerPhoneInvocationFactory.Builder(), null, tx);

        // Only a non-null response body is required; the effect is checked with a separate get.
        assertThat(delete.apply(requests.createDeleteCustomerPhoneRequest(ANA, List.of("Business"))).getValue()
                .getDeleteCustomerPhoneResponse()).isNotNull();

        // The Business phone is gone and Home stays.
        assertThat(customer(ANA).getPhone()).extracting(Phone::getType).containsExactly("Home");
        // The back end rejects an empty type list as a fallout naming phoneTypeList, so the list
        // must hold at least one type.
        assertFalloutAndFailure(delete.apply(requests.createDeleteCustomerPhoneRequest(ANA, List.of())),
                "deleteCustomerPhoneRequest needs a phoneTypeList",
                delete.apply(requests.createDeleteCustomerPhoneRequest(UNAVAILABLE, List.of("Home"))));
    }

    @Test
    void stubDecoratorsAnswerWithoutTheBackEnd() {
        // The back end holds no customer for UNKNOWN, so only the stubs can answer for it.
        GetCustomer customer = create(new GetCustomerInvocationFactory.Builder(), new FixedResponseGetCustomerInvocationStubDecorator(), tx)
                .apply(requests.createGetCustomerRequest(UNKNOWN)).getValue().getGetCustomerResponse().getCustomer();
        // The fixed get answer carries this e-mail address, which is not the seed's.
        assertThat(customer.getEmail().get(0).getAddress()).isEqualTo("NOEMAILS@EXAMPLE");
        assertThat(create(new UpdateCustomerInvocationFactory.Builder(), new FixedResponseUpdateCustomerInvocationStubDecorator(), tx)
                .apply(new UpdateCustomerRequestRoot(requests.createSecurityCodeUpdateRequest(UNKNOWN, "1", "RES")))
                .getValue().getUpdateCustomerResponse().getPartialErrorList()).isNull();
        assertThat(create(new DeleteCustomerPhoneInvocationFactory.Builder(), new FixedResponseDeleteCustomerPhoneInvocationStubDecorator(), tx)
                .apply(requests.createDeleteCustomerPhoneRequest(UNKNOWN, List.of("Home"))).getValue().getDeleteCustomerPhoneResponse()).isNotNull();
    }

    @Test
    void getCustomerRequestsCollapseOnAccountAndDivision() {
        // A random cluster name keeps this member apart from any other cluster on the machine.
        Config config = new Config().setClusterName("collapse-" + UUID.randomUUID());
        // Turns off Hazelcast's phone-home usage report.
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.setProperty("hazelcast.socket.bind.any", "false");
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        HazelcastInstance hazelcast = Hazelcast.newHazelcastInstance(config);
        try {
            RequestConcurrencyProperties concurrency = new RequestConcurrencyProperties();
            // CACHE keeps each answer in the distributed map named get-customer and serves later
            // requests with the same key from it.
            concurrency.setStrategy(RequestConcurrencyProperties.ConcurrentRequestStrategy.CACHE);
            concurrency.getMap().setName("get-customer");
            // GetCustomerKeyGenerator derives the key from the request, and the answer is stored
            // through Jackson as GetCustomerResponseRoot.
            FunctionDecorator<GetCustomerRequestRoot, GetCustomerResponseRoot> collapse = new RequestCollapseFactory(hazelcast,
                    new SimpleMeterRegistry()).createJacksonDecorator(concurrency, new GetCustomerKeyGenerator(), GetCustomerResponseRoot.class);
            // Takes the parent transaction as a parameter because the parent's headers decide
            // whether the cache is used, as the suppressing call below shows.
            Function<WebApiTransaction, Function<GetCustomerRequestRoot, Result<GetCustomerResponseRoot>>> collapsing =
                    parent -> create(new GetCustomerInvocationFactory.Builder().withRequestConcurrency(collapse), null, parent);

            GetCustomerRequestRoot request = requests.createGetCustomerRequest(ANA);
            // The first call fills the map with the seed's security code 7731.
            assertThat(collapsing.apply(tx).apply(request).getValue().getGetCustomerResponse().getCustomer().getSecurityCode()).isEqualTo("7731");
            // Built without the collapse decorator, so this update goes to the back end only.
            create(new UpdateCustomerInvocationFactory.Builder(), null, tx)
                    .apply(new UpdateCustomerRequestRoot(requests.createSecurityCodeUpdateRequest(ANA, "9000", "RES")));

            // The same account and division is answered from the map, so the change is not seen yet ...
            assertThat(collapsing.apply(tx).apply(request).getValue().getGetCustomerResponse().getCustomer().getSecurityCode()).isEqualTo("7731");
            // ... unless the request asks to pass the cache by.
            WebApiTransaction suppressing = WebApiTransaction.builder().withTransaction(Transaction.create("test")).withApplicationId("test")
                    .withHeaderValues("X-Charter-Suppress-API-Cache", List.of("true")).build();
            // With the suppress header set on the parent, the request goes to the back end and
            // sees 9000.
            assertThat(collapsing.apply(suppressing).apply(request).getValue().getGetCustomerResponse().getCustomer().getSecurityCode())
                    .isEqualTo("9000");
            // Another division is another key, though the account number is the same.
            assertThat(collapsing.apply(tx).apply(requests.createGetCustomerRequest(new SourceSystemIdentifier("spectrum-core", "NTX.002",
                    "8260100"))).getException()).isInstanceOf(AbstractFalloutException.class);
        } finally {
            // Placed in finally, so a failed assertion still leaves no member running.
            hazelcast.shutdown();
        }
    }
}
