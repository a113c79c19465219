/*
 * Drives the get-account and update-account invocation factories over real HTTP against a local
 * back end that is loaded from a seed file, started before each test and stopped after it. Every
 * factory comes from the build helper with a pass-through resiliency adapter, so each Result
 * carries exactly the value or exception of one call. The tests read a seeded account, update it
 * and read it again, and check that 404 and 503 answers become fallout and failure exceptions.
 * They also show stub decorators answering for an account the back end does not hold, paced or
 * failed by transaction headers.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.lanrofen.gateway.spectrumcore.account.representation.BillToAddress;
import com.lanrofen.gateway.spectrumcore.account.representation.BillingDetail;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccount;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountResponseRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.Phone;
import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountResponseRoot;
import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.function.ResiliencyAdapter;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractNoUserAuthInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.error.RestInvocationFailureException;
import com.lanrofen.gateway.webapi.serviceclient.rest.error.RestInvocationFalloutException;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.AbstractInvocationFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.AbstractInvocationFactoryBuilder;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.HttpClientFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.RestTemplateFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.ssl.SslContextFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.core.io.DefaultResourceLoader;

class AccountInvocationFactoriesTest {

    /**
     * Empty subclass so the abstract property type can be instantiated; build sets only its
     * endpoint URL.
     */
    static class Properties extends AbstractNoUserAuthInvocationProperties {
    }

    /** Puts the value or the exception into the Result, and no more. */
    static class PassThrough<I, O> implements ResiliencyAdapter<I, O> {
        /**
         * Adds no retries, timeouts or circuit breaking: a RuntimeException from the target
         * becomes the Result's exception and any other throwable propagates, so assertions see the
         * raw outcome of a single call.
         */
        @Override
        public Function<I, Result<O>> adapt(Function<I, O> target, WebApiTransaction webApiTransaction) {
            return request -> {
                try {
                    return new Result<>(target.apply(request));
                } catch (RuntimeException e) {
                    return new Result<>(e);
                }
            };
        }

        /**
         * Runs the call on the caller's thread and wraps the finished Result in an already
         * completed future, so the async path needs no executor.
         */
        @Override
        public Function<I, CompletableFuture<Result<O>>> adaptAsync(Function<I, O> target, WebApiTransaction webApiTransaction) {
            return request -> CompletableFuture.completedFuture(adapt(target, webApiTransaction).apply(request));
        }
    }

    /**
     * One client factory per test instance, shut down after every test in stopBackEnd.
     */
    private final HttpClientFactory httpClients = new HttpClientFactory(new SslContextFactory(new DefaultResourceLoader()), Optional.empty());
    /**
     * Carries no stub headers, so stub decorators run without a pause or an injected error; the
     * last check of the stub test relies on this.
     */
    private final WebApiTransaction tx = WebApiTransaction.builder().withTransaction(Transaction.create("test")).withApplicationId("test").build();
    private HttpServer backEnd;

    @BeforeEach
    void startBackEnd() throws Exception {
        // Port 0 lets the system choose a free port; build reads the real one back from the server
        // address.
        backEnd = BackEndStub.start(0, BackEndStub.class.getResourceAsStream("/backend-seed.json"));
    }

    @AfterEach
    void stopBackEnd() {
        backEnd.stop(0);
        httpClients.shutdown();
    }

    private <I, O, T extends AbstractInvocationFactory<I, O>> T build(AbstractInvocationFactoryBuilder<I, O, T> builder,
            String category, FunctionDecorator<I, O> stub) {
        Properties properties = new Properties();
        properties.setEndpointUrl("http://127.0.0.1:" + backEnd.getAddress().getPort() + "/spectrum-core/account");
        return builder.withObjectMapper(new ObjectMapper()).withConfiguration(properties)
                .withRestTemplateFactory(new RestTemplateFactory(new RestTemplateBuilder(), null))
                .withHttpClient(httpClients.createClient(category, properties)).withLifespanTransactionReporter((text, t) -> { })
                .withResiliency(new PassThrough<>()).withStub(stub).build();
    }

    /**
     * Builds a new factory for every read, so a read after an update goes to the back end again
     * and sees the stored change.
     */
    private Result<GetAccountResponseRoot> get(String division, String account) {
        return build(GetAccountInvocationFactory.builder(), GetAccountInvocationFactory.CATEGORY, null).create(tx)
                .apply(GetAccountRequestRoot.builder().withDivisionId(division).withAccountNumber(account).build());
    }

    /** A 4xx answer is a fallout and a 5xx a failure, each carrying the back end's message. */
    static void assertFalloutAndFailure(Result<?> unknownAccount, Result<?> unavailableDivision) {
        assertThat(unknownAccount.getException()).isInstanceOf(RestInvocationFalloutException.class)
                .hasMessageContaining("message=Account NTX.001 0000000 does not exist");
        // The cast runs only once the type assertion above has passed, and the status code must be
        // exactly 404.
        assertThat(((RestInvocationFalloutException) unknownAccount.getException()).getStatusCode()).isEqualTo(404);
        assertThat(unavailableDivision.getException()).isInstanceOf(RestInvocationFailureException.class)
                .hasMessageContaining("message=Division DWN.001 is unavailable");
        assertThat(((RestInvocationFailureException) unavailableDivision.getException()).getStatusCode()).isEqualTo(503);
    }

    @Test
    void getAccountReturnsTheHeldAccount() {
        GetAccount account = get("NTX.001", "8260100").getValue().getGetAccountResponse().getAccount();

        // containsExactly with one tuple requires the seeded account to hold exactly one phone.
        assertThat(account.getPhone()).extracting(Phone::getNumber, Phone::getType).containsExactly(tuple("2145550100", "Home"));
        assertThat(account.getServiceAddress().getLine2()).isEqualTo("Apt 4");
        assertThat(account.getAccountDetail().getBillingDetails().get(0).getBillToAddress().getPostalCode()).isEqualTo("75201");
        assertFalloutAndFailure(get("NTX.001", "0000000"), get("DWN.001", "1000001"));
    }

    @Test
    void updateAccountChangesWhatGetReturns() {
        // Created once and applied three times; each apply sends its own request.
        Function<UpdateAccountRequestRoot, Result<UpdateAccountResponseRoot>> update =
                build(UpdateAccountInvocationFactory.builder(), UpdateAccountInvocationFactory.CATEGORY, null).create(tx);

        // Changes only the ppvCreditLimit, statement code and bill-to address; the null second
        // line shows that an address part may be left empty.
        Result<UpdateAccountResponseRoot> result = update.apply(new UpdateAccountRequestRoot.Builder("NTX.001", "8260100")
                .withPpvCreditLimit(new BigDecimal("75.00")).withStatementCode("07")
                .withBillToAddress(new BillToAddress("PO Box 9", null, "Plano", "TX", "75024")).build());

        assertThat(result.getValue().getUpdateAccountResponse().getPartialErrorList()).isEmpty();
        GetAccount account = get("NTX.001", "8260100").getValue().getGetAccountResponse().getAccount();
        // isEqualByComparingTo ignores scale, so 75.0 and 75.00 from the back end both pass.
        assertThat(account.getAccountDetail().getPpvCreditLimit()).isEqualByComparingTo("75.00");
        BillingDetail billing = account.getAccountDetail().getBillingDetails().get(0);
        assertThat(billing.getBillToAddress().getCity()).isEqualTo("Plano");
        // The cycle day, which the update does not carry, stays 12; List.of would throw on a null
        // from either getter.
        assertThat(List.of(billing.getStatementCode(), billing.getCycleDay())).containsExactly("07", "12");
        // Requests carrying only the division and account keys still meet the same 404 and 503
        // answers as the reads.
        assertFalloutAndFailure(update.apply(new UpdateAccountRequestRoot.Builder("NTX.001", "0000000").build()),
                update.apply(new UpdateAccountRequestRoot.Builder("DWN.001", "1000001").build()));
    }

    @Test
    void stubDecoratorsAnswerWithoutTheBackEndAfterTheHeadersPauseOrError() {
        // The back end holds no account 0000000, so only the stubs can answer for it.
        WebApiTransaction stubbed = WebApiTransaction.builder().withTransaction(Transaction.create("test")).withApplicationId("test")
                .withHeaderValues("X-Charter-Service-Stub-Durations", List.of(GetAccountInvocationFactory.CATEGORY + "=150"))
                .withHeaderValues("X-Charter-Service-Stub-Error-Rates", List.of(UpdateAccountInvocationFactory.CATEGORY + "=1"))
                .build();
        // The stubbed transaction above asks for a pause of 150 in the get category and an error
        // rate of 1 in the update category; this request names an account the back end does not
        // hold.
        GetAccountRequestRoot unknown = GetAccountRequestRoot.builder().withDivisionId("NTX.001").withAccountNumber("0000000").build();
        GetAccountInvocationFactory get = build(GetAccountInvocationFactory.builder(), GetAccountInvocationFactory.CATEGORY,
                new FixedResponseGetAccountStubDecorator());

        // Elapsed time is measured around the stubbed call: 150 ms is 150_000_000 ns, so the pause
        // must come before the answer.
        long start = System.nanoTime();
        GetAccount account = get.create(stubbed).apply(unknown).getValue().getGetAccountResponse().getAccount();
        assertThat(System.nanoTime() - start).isGreaterThanOrEqualTo(150_000_000L);
        // Two phones, Home then Business, come from the fixed response, while the seeded account
        // has one.
        assertThat(account.getPhone()).extracting(Phone::getType).containsExactly("Home", "Business");

        UpdateAccountInvocationFactory update = build(UpdateAccountInvocationFactory.builder(), UpdateAccountInvocationFactory.CATEGORY,
                new FixedResponseUpdateAccountStubDecorator());
        UpdateAccountRequestRoot request = new UpdateAccountRequestRoot.Builder("NTX.001", "0000000").build();
        // With the update category's error rate set to 1, the call ends in a failure whose message
        // names that category.
        assertThat(update.create(stubbed).apply(request).getException()).isInstanceOf(AbstractFailureException.class)
                .hasMessageContaining("Stubbed error for " + UpdateAccountInvocationFactory.CATEGORY);
        // The same request on the header-free transaction gets the fixed response with no partial
        // errors, so only the header makes the stub fail.
        assertThat(update.create(tx).apply(request).getValue().getUpdateAccountResponse().getPartialErrorList()).isEmpty();
    }
}
