/*
 * Checks the older get-solo-identifiers invocation end to end. A Spring context binds its
 * settings, including OAuth2 client credentials and a token URI on the same BackEndStub. The
 * invocation first obtains a token there and then calls the solo endpoint with it. The context and
 * back end are built before each test and closed after it.
 */
package com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.invocation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.representation.GetSoloIdentifiersRequestRoot;
import com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.representation.GetSoloIdentifiersResponse;
import com.lanrofen.gateway.stubs.BackEndStub;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.serviceclient.SimpleServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore.SpectrumCoreResponseErrorHandler;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.network.SslContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.HttpClientFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.ResponseErrorHandlerFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.context.scope.refresh.RefreshScope;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.MapPropertySource;

/**
 * The old get-solo-identifiers invocation, from its configuration bean, against the back-end
 * stand-in with its OAuth2 token endpoint.
 */
class GetSoloIdentifiersServiceInvocationTest {

    /**
     * Prefix of every setting key below.
     */
    private static final String CATEGORY = GetSoloIdentifiersServiceInvocation.CATEGORY;

    private HttpServer backEnd;
    private AnnotationConfigApplicationContext context;
    private GetSoloIdentifiersServiceInvocation invocation;

    /**
     * Enables binding of the category's properties from the test source and registers a refresh
     * scope.
     */
    @EnableConfigurationProperties
    static class Wiring {
        @Bean
        static RefreshScope refreshScope() {
            return new RefreshScope();
        }
    }

    /** The stand-in takes only tokens its endpoint issued, to the one client it knows. */
    @BeforeEach
    void start() throws Exception {
        // The client credentials given to the back end here must match the oauth2Authentication
        // clientId and clientSecret settings below.
        backEnd = BackEndStub.start(0, BackEndStub.class.getResourceAsStream("/backend-seed.json"), "--client", "gateway:s3cret",
                "--require-token", "--missing-as-empty");
        String url = "http://127.0.0.1:" + backEnd.getAddress().getPort();
        Map<String, Object> properties = new HashMap<>();
        for (String setting : new String[] {"endpoint.url=" + url + "/solo", "concurrentRequestStrategy=INDEPENDENT",
                "payloadSensitive=false", "certificateAuthenticationStrategy=DEFAULT",
                "responseErrorHandlerClass=" + SpectrumCoreResponseErrorHandler.class.getName(), "circuitBreaker.threadPoolSize=4",
                "circuitBreaker.threadPoolQueueSize=4", "circuitBreaker.threadTimeoutMillis=10000",
                "circuitBreaker.requestVolumeThreshold=20", "circuitBreaker.errorThresholdPercentage=50",
                "circuitBreaker.sleepWindowMillis=5000", "httpTimeouts.connectionMillis=2000", "httpTimeouts.socketMillis=10000",
                "userAuthenticationStrategy=OAUTH2", "oauth2Authentication.accessTokenUri=" + url + BackEndStub.TOKEN_PATH,
                "oauth2Authentication.clientId=gateway", "oauth2Authentication.clientSecret=s3cret",
                "oauth2Authentication.authenticationScheme=header", "oauth2Authentication.scopes=solo.read, solo.write"}) {
            properties.put(CATEGORY + "." + setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
        context.registerBean(SubclassServiceInvocationContextFactory.class,
                () -> new SubclassServiceInvocationContextFactory(new SimpleServiceInvoker()));
        context.registerBean(InvocationRestTemplateFactory.class, () -> new InvocationRestTemplateFactory(
                new HttpClientFactory(new SslContextFactory(null)), new ResponseErrorHandlerFactory(new ObjectMapper())));
        // Only this configuration is registered, directly rather than through an import.
        context.register(Wiring.class, GetSoloIdentifiersServiceInvocationConfiguration.class);
        context.refresh();
        // Fetched once per test, after refresh, and used by both tests.
        invocation = context.getBean(GetSoloIdentifiersServiceInvocation.class);
    }

    @AfterEach
    void stop() {
        context.close();
        backEnd.stop(0);
    }

    private static WebApiTransactionContext transaction() {
        // A new random UUID per call serves as both transaction identifiers.
        UUID id = UUID.randomUUID();
        return new WebApiTransactionContext("test", "tester", "localhost", "http://127.0.0.1",
                new Transaction(id, id, null, "Test", null, new Date()), Map.of());
    }

    @Test
    void callsTheBackEndWithAnOAuth2TokenAndReturnsItsIdentifiers() {
        // The builder takes the division first, then the account number.
        GetSoloIdentifiersResponse solo = invocation.invoke(new GetSoloIdentifiersRequestRoot.Builder("NTX.001", "8260100").build(),
                transaction()).getGetSoloIdentifiersResponse();

        // All three values come from the seed for account 8260100.
        assertThat(solo.getSoloAccountNumber()).isEqualTo("S8260100");
        assertThat(solo.getuCAN()).isEqualTo("UCAN-000812");
        assertThat(solo.getAccountNumber()).isEqualTo("8260100");
    }

    @Test
    void anAnswerWithoutIdentifiersIsNotFound() {
        // Here the message names the account number before the division.
        assertThatThrownBy(() -> invocation.invoke(new GetSoloIdentifiersRequestRoot.Builder("NTX.001", "0000000").build(),
                transaction())).isInstanceOf(ResourceNotFoundException.class).hasMessage("Account 0000000 NTX.001 does not exist in SOLO");
    }
}
