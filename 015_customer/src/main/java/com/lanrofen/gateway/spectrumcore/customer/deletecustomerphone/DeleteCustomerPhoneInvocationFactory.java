/*
 * Supplies the deleteCustomerPhone-specific pieces of a REST service client built on
 * AbstractInvocationFactory. These are a fixed category name, an invocation that POSTs the request
 * root to the configured endpoint, an error handler, and a reporter that copies request fields
 * onto the transaction. The constructor forwards all collaborators to the superclass and then
 * rejects a missing ObjectMapper. The nested Builder gathers the same collaborators and hands them
 * to that constructor, so a builder without an ObjectMapper fails when build is called.
 */
package com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone;

import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation.DeleteCustomerPhoneRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation.DeleteCustomerPhoneResponseRoot;
import com.lanrofen.gateway.spectrumcore.error.SpectrumCoreErrorHandler;
import com.lanrofen.gateway.webapi.core.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.function.ResiliencyAdapter;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.AbstractInvocationFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.AbstractInvocationFactoryBuilder;
import com.lanrofen.gateway.webapi.serviceclient.rest.invocation.RestTemplateFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.http.client.HttpClient;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Creates REST invocations of the Spectrum Core deleteCustomerPhone operation.
 */
public class DeleteCustomerPhoneInvocationFactory extends AbstractInvocationFactory<DeleteCustomerPhoneRequestRoot, DeleteCustomerPhoneResponseRoot> {
    /**
     * Returned from getCategory for every instance of this factory.
     */
    public static final String CATEGORY = "spectrum-core.delete-customer-phone.v1x0.c1";

    private final ObjectMapper objectMapper;

    public DeleteCustomerPhoneInvocationFactory(AbstractInvocationProperties properties, RestTemplateFactory restTemplateFactory, HttpClient httpClient,
            TransactionReporter lifespanTransactionReporter,
            TransactionReporter payloadTransactionReporter,
            ResiliencyAdapter<DeleteCustomerPhoneRequestRoot, DeleteCustomerPhoneResponseRoot> resiliencyAdapter,
            FunctionDecorator<DeleteCustomerPhoneRequestRoot, DeleteCustomerPhoneResponseRoot> concurrencyDecorator,
            FunctionDecorator<DeleteCustomerPhoneRequestRoot, DeleteCustomerPhoneResponseRoot> stubDecorator,
            ObjectMapper objectMapper) {

        super(properties, restTemplateFactory, httpClient, lifespanTransactionReporter, payloadTransactionReporter, resiliencyAdapter, concurrencyDecorator,
                stubDecorator, objectMapper);

        // The check runs after super because Java requires the superclass call first, so the
        // superclass has already received the null mapper by the time the ConfigurationException
        // is thrown.
        if (null == objectMapper) {
            throw new ConfigurationException("Cannot create " + getClass() + " instance without ObjectMapper");
        }
        this.objectMapper = objectMapper;
    }

    @Override
    protected String getCategory() {
        return CATEGORY;
    }

    @Override
    protected Function<DeleteCustomerPhoneRequestRoot, DeleteCustomerPhoneResponseRoot> createInvocation(WebApiTransaction webApiTransaction,
            RestTemplate restTemplate) {

        // properties.getEndpointUrl() is read each time the returned function runs, not when the
        // invocation is created; the response body is mapped to DeleteCustomerPhoneResponseRoot
        // through the given RestTemplate.
        return (requestRoot) -> restTemplate.postForObject(properties.getEndpointUrl(), requestRoot, DeleteCustomerPhoneResponseRoot.class);
    }

    @Override
    protected ResponseErrorHandler createErrorHandler(WebApiTransaction webApiTransaction, ObjectMapper objectMapper) {
        // A new SpectrumCoreErrorHandler is made for each call, tying error handling to the given
        // WebApiTransaction and the supplied mapper.
        return new SpectrumCoreErrorHandler(objectMapper, webApiTransaction);
    }

    @Override
    protected BiConsumer<WebApiTransaction, DeleteCustomerPhoneRequestRoot> createRequestPropertyReporter() {

        // Records the four request fields as transaction datums; requestRoot and its inner request
        // must be non-null, since both are dereferenced without checks.
        return (webApiTransaction, requestRoot) -> {
            webApiTransaction.addDatum("systemID", requestRoot.getDeleteCustomerPhoneRequest().getSystemID());
            webApiTransaction.addDatum("divisionID", requestRoot.getDeleteCustomerPhoneRequest().getDivisionID());
            webApiTransaction.addDatum("accountNumber", requestRoot.getDeleteCustomerPhoneRequest().getAccountNumber());
            webApiTransaction.addDatum("phoneTypeList", requestRoot.getDeleteCustomerPhoneRequest().getPhoneTypeList());
        };
    }

    public static class Builder extends AbstractInvocationFactoryBuilder<DeleteCustomerPhoneRequestRoot, DeleteCustomerPhoneResponseRoot, DeleteCustomerPhoneInvocationFactory> {
        @Override
        public DeleteCustomerPhoneInvocationFactory build() {
            // The builder fields are inherited from AbstractInvocationFactoryBuilder and are
            // passed in the order the constructor expects.
            return new DeleteCustomerPhoneInvocationFactory(properties, restTemplateFactory, httpClient, lifespanTransactionReporter, payloadTransactionReporter,
                    resiliencyAdapter, concurrencyDecorator, stubDecorator, objectMapper);
        }

    }

}
