/*
 * Configures a Spring Boot web application whose account route calls the back end through a
 * GetAccountInvocationFactory assembled here. The three property beans bind account.get and its
 * circuit-breaker and concurrency sub-prefixes, and Spring injects them by type into the factory
 * bean. That factory combines a REST client, Hystrix resiliency, INFO-level transaction logging
 * and Hazelcast-backed request collapsing. accountEndpointOptions sets how the route's path and
 * query string are validated. The registry bean decides resource-item obligations for the
 * "account" resource.
 */
package com.lanrofen.gateway.example;

import com.lanrofen.gateway.security.AbstractResourceItemAuthorizer;
import com.lanrofen.gateway.security.ResourceItemAuthorization;
import com.lanrofen.gateway.spectrumcore.account.invocation.GetAccountInvocationFactory;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountResponseRoot;
import com.lanrofen.gateway.webapi.core.transaction.reporter.LoggingTransactionReporter;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.AbstractKeyGenerator;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl.RequestCollapseFactory;
import com.lanrofen.gateway.webapi.resiliency.hystrix.CircuitBreakerProperties;
import com.lanrofen.gateway.webapi.resiliency.hystrix.HystrixResiliencyAdapter;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractNoUserAuthInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.HttpClientFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.RestTemplateFactory;
import com.lanrofen.gateway.webapi.validation.schema.PatternItem;
import com.lanrofen.gateway.webapi.validation.schema.dynamic.DynamicJsonSchemaFactory;
import com.lanrofen.gateway.webapi.validation.web.EndpointOptions;
import com.lanrofen.gateway.webapi.validation.web.EndpointOptionsFactory;
import com.lanrofen.gateway.webapi.validation.web.QueryStringParameter;
import com.lanrofen.gateway.webapi.webmvc.security.ResourceItemAuthorizerRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;

import io.micrometer.core.instrument.MeterRegistry;

import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.convert.ApplicationConversionService;
import org.springframework.context.annotation.Bean;

/**
 * The new generation's example application: one route, {@link AccountController}, answering an
 * account from the back end through the library. Its settings point at the stand-ins.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * An empty subclass that gives the account call its own bean type, so injection by type into
     * getAccountInvocationFactory selects this binding.
     */
    public static class GetAccountProperties extends AbstractNoUserAuthInvocationProperties {
    }

    /**
     * Binds every property under account.get onto a fresh instance, including
     * account.get.endpoint-url, which the integration test sets to the back-end stub's address.
     */
    @Bean
    @ConfigurationProperties("account.get")
    public GetAccountProperties getAccountProperties() {
        return new GetAccountProperties();
    }

    /**
     * The nested prefix keeps circuit-breaker settings apart from the invocation's own, and the
     * bean is handed to HystrixResiliencyAdapter below.
     */
    @Bean
    @ConfigurationProperties("account.get.circuit-breaker")
    public CircuitBreakerProperties getAccountCircuitBreakerProperties() {
        return new CircuitBreakerProperties();
    }

    /**
     * These settings configure the Jackson collapsing decorator built in
     * getAccountInvocationFactory.
     */
    @Bean
    @ConfigurationProperties("account.get.concurrency")
    public RequestConcurrencyProperties getAccountConcurrencyProperties() {
        return new RequestConcurrencyProperties();
    }

    /**
     * Concurrent calls for the same account are collapsed into one back-end call on the
     * application Hazelcast cluster.
     */
    @Bean
    public GetAccountInvocationFactory getAccountInvocationFactory(GetAccountProperties properties, CircuitBreakerProperties circuitBreaker,
            RequestConcurrencyProperties concurrency, RestTemplateFactory restTemplateFactory, HttpClientFactory httpClientFactory,
            HazelcastInstance applicationHazelcastInstance, MeterRegistry meterRegistry, ObjectMapper objectMapper) {
        // The collapse key is built from the division ID, then the account number. Two requests
        // for the same account therefore share one key: NTX.001 and 8260200 appear as
        // NTX.001_8260200 in the get-account map, as the test checks.
        AbstractKeyGenerator<GetAccountRequestRoot> keys = new AbstractKeyGenerator<>() {
            @Override
            protected Object[] distinctParameterValues(GetAccountRequestRoot request) {
                return new Object[] {request.getGetAccountRequest().getDivisionID(), request.getGetAccountRequest().getAccountNumber()};
            }
        };
        return GetAccountInvocationFactory.builder()
                .withConfiguration(properties)
                .withRestTemplateFactory(restTemplateFactory)
                .withHttpClient(httpClientFactory.createClient(GetAccountInvocationFactory.CATEGORY, properties))
                .withLifespanTransactionReporter(new LoggingTransactionReporter(LoggerFactory.getLogger(GetAccountInvocationFactory.class), Level.INFO))
                .withResiliency(new HystrixResiliencyAdapter<>(circuitBreaker))
                .withRequestConcurrency(new RequestCollapseFactory(applicationHazelcastInstance, meterRegistry)
                        .createJacksonDecorator(concurrency, keys, GetAccountResponseRoot.class))
                .withObjectMapper(objectMapper)
                .build();
    }

    /**
     * The account number's length and pattern come from configuration, the division's pattern from
     * its annotation; the query string may name the account fields to answer.
     */
    @Bean
    public EndpointOptions accountEndpointOptions(ObjectMapper objectMapper,
            @Value("${example.account-number.length}") int accountNumberLength,
            @Value("${example.account-number.pattern}") String accountNumberPattern) {
        // The minimum and maximum size are both the configured length, so the account number must
        // be exactly that long. The pattern's message repeats the pattern, so a configured \d+
        // yields "must match \d+".
        DynamicJsonSchemaFactory schemaFactory = DynamicJsonSchemaFactory.builder()
                .withSize(AccountController.ACCOUNT_NUMBER, accountNumberLength, accountNumberLength)
                .withPattern(AccountController.ACCOUNT_NUMBER, new PatternItem(accountNumberPattern, "must match " + accountNumberPattern))
                .build();
        // Validation targets AccountController.AccountKey, and the shared conversion service
        // converts request values. The fields parameter accepts only the listed names, so
        // fields=password is answered with 400.
        return new EndpointOptionsFactory(objectMapper, ApplicationConversionService.getSharedInstance())
                .builderForRepresentation(AccountController.AccountKey.class)
                .withJsonSchemaFactory(schemaFactory)
                .withParameter(new QueryStringParameter<>(AccountController.FIELDS, String.class, false)
                        .withPossibleValues("divisionID", "accountNumber", "accountStatus", "accountType", "name", "serviceAddress", "phone",
                                "accountDetail"))
                .build();
    }

    /**
     * Grants a token's resource-item obligation on an account while it has not expired.
     */
    @Bean
    public ResourceItemAuthorizerRegistry resourceItemAuthorizerRegistry() {
        // The authorizer is registered only under "account", and an obligation naming customer is
        // refused with 403 in the test. The check fails when the expiry is missing or not later
        // than the current clock, so an expiresAtEpochMillis of 1 is refused.
        return ResourceItemAuthorizerRegistry.builder().register("account", new AbstractResourceItemAuthorizer() {
            @Override
            public boolean authorize(ResourceItemAuthorization authorization) {
                return authorization.getExpiresAtEpochMillis() != null && authorization.getExpiresAtEpochMillis() > System.currentTimeMillis();
            }
        }).build();
    }
}
