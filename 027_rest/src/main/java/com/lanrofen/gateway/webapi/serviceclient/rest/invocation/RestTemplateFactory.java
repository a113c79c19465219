/*
 * Builds a configured RestTemplate for one outbound call. create picks an authentication scheme
 * from the runtime type of the invocation properties, optionally adds tracking headers taken from
 * the current transaction, applies the configured timeouts and appends a transaction-reporting
 * interceptor. createPayloadReporter decides whether payload reporting is active. That decision,
 * carried as a null or non-null reporter, also controls whether createClientHttpRequestFactory
 * wraps the HttpClient-backed factory in a buffering one. The injected builder is shared by all
 * calls.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.invocation;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractBasicAuthInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractOAuth2InvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.PayloadReportingProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.oauth2.OAuth2ClientCredentialsInterceptor;
import com.lanrofen.gateway.webapi.serviceclient.rest.oauth2.OAuth2ClientCredentialsInterceptorRegistry;
import com.lanrofen.gateway.webapi.serviceclient.rest.reporter.PayloadReporter;
import com.lanrofen.gateway.webapi.serviceclient.rest.reporter.TransactionReportingInterceptor;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class RestTemplateFactory {

    // === attributes ==================

    private static final Logger LOGGER = LoggerFactory.getLogger(RestTemplateFactory.class);
    /**
     * Header names used in create for the tracking values; session-id carries the root transaction
     * and transaction-id the current one.
     */
    static final String CLIENT_ID_HEADER = "client-id";
    static final String SESSION_ID_HEADER = "session-id";
    static final String TRANSACTION_ID_HEADER = "transaction-id";
    static final String USER_ID_HEADER = "user-id";

    private final RestTemplateBuilder restTemplateBuilder;
    /**
     * Supplies one shared OAuth2 interceptor per provider, used only when the invocation
     * properties are OAuth2-based.
     */
    private final OAuth2ClientCredentialsInterceptorRegistry oAuth2ClientCredentialsInterceptorRegistry;

    // === initialization ==============

    public RestTemplateFactory(final RestTemplateBuilder restTemplateBuilder,
            final OAuth2ClientCredentialsInterceptorRegistry oAuth2ClientCredentialsInterceptorRegistry) {

        this.restTemplateBuilder = restTemplateBuilder;
        this.oAuth2ClientCredentialsInterceptorRegistry = oAuth2ClientCredentialsInterceptorRegistry;
    }

    // === operations ==================

    public RestTemplate create(final AbstractInvocationProperties invocationProperties, final HttpClient httpClient,
            final TransactionReporter payloadTransactionReporter, final WebApiTransaction webApiTransaction) {

        // RestTemplateBuilder is immutable, so each step below returns a new builder that is
        // reassigned to this local. The shared builder keeps no headers or interceptors from an
        // earlier call.
        RestTemplateBuilder builder = this.restTemplateBuilder;

        // The branches are exclusive, so at most one authentication scheme is applied. Properties
        // of neither type produce a template with no authentication set here.
        if (invocationProperties instanceof AbstractBasicAuthInvocationProperties) {
            final AbstractBasicAuthInvocationProperties.UserCredentials userCredentials =
                    ((AbstractBasicAuthInvocationProperties)invocationProperties).getUserCredentials();
            builder = builder.basicAuthentication(userCredentials.getUsername(), userCredentials.getPassword());
        } else if (invocationProperties instanceof AbstractOAuth2InvocationProperties) {
            final AbstractOAuth2InvocationProperties.OAuth2Properties oAuth2Properties =
                    ((AbstractOAuth2InvocationProperties)invocationProperties).getOauth2();
            // The interceptor comes from the registry, so every template for the same provider
            // reuses one instance instead of building its own.
            final OAuth2ClientCredentialsInterceptor interceptor = this.oAuth2ClientCredentialsInterceptorRegistry
                    .findForProvider(oAuth2Properties);
            builder = builder.additionalInterceptors(new ClientHttpRequestInterceptor[]{interceptor});
        }

        // Default headers go on every request from this template. For example, session-id gets
        // getRoot().toString() and transaction-id gets getSelf().toString() of the transaction
        // given now, so the values are fixed when the template is built.
        if (invocationProperties.isStandardTrackingInformationIncluded()) {
            builder = builder.defaultHeader(CLIENT_ID_HEADER, webApiTransaction.getApplicationId())
                    .defaultHeader(SESSION_ID_HEADER, webApiTransaction.getTransaction().getRoot().toString())
                    .defaultHeader(TRANSACTION_ID_HEADER, webApiTransaction.getTransaction().getSelf().toString())
                    .defaultHeader(USER_ID_HEADER, webApiTransaction.getRequestorUserId());
        }

        // Built once and shared by the request factory and the reporting interceptor, so buffering
        // is switched on exactly when a reporter exists.
        final PayloadReporter payloadReporter = this.createPayloadReporter(invocationProperties.getPayloadReporting(),
                payloadTransactionReporter, webApiTransaction);

        // build calls the supplier to create the request factory, capturing httpClient and
        // payloadReporter. The reporting interceptor is appended after any OAuth2 interceptor
        // added above, so it runs after that one in the chain.
        return builder.requestFactory(() -> this.createClientHttpRequestFactory(httpClient, payloadReporter))
                .setConnectTimeout(invocationProperties.getHttpTimeouts().getConnection())
                .setReadTimeout(invocationProperties.getHttpTimeouts().getSocket())
                .additionalInterceptors(new ClientHttpRequestInterceptor[]{
                        new TransactionReportingInterceptor(webApiTransaction, payloadReporter)})
                .build();
    }

    private PayloadReporter createPayloadReporter(final PayloadReportingProperties payloadReportingProperties,
            final TransactionReporter payloadTransactionReporter, final WebApiTransaction webApiTransaction) {

        final String category = webApiTransaction.getTransaction().getCategory();
        // A missing reporter is checked first, so the reporting properties are read only when a
        // reporter was supplied. Either null result turns off both reporting and buffering.
        if (payloadTransactionReporter == null) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("No payload reporting mechanism has been provided for invocation {}", category);
            return null;
        } else if (!payloadReportingProperties.isEnabled()) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Payload reporting is disabled for invocation {}", category);
            return null;
        } else {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Payload reporting has been setup for invocation {}", category);
            return new PayloadReporter(payloadTransactionReporter, payloadReportingProperties);
        }
    }

    private ClientHttpRequestFactory createClientHttpRequestFactory(final HttpClient httpClient,
            final PayloadReporter payloadReporter) {

        final ClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);

        if (payloadReporter == null) {
            return requestFactory;
        } else {
            // Ensure the request and/or response body can be read more than once by forcing Spring to retain their bytes,
            // once read, within memory for repeated consumption later
            return new BufferingClientHttpRequestFactory(requestFactory);
        }
    }
}
