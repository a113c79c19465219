/*
 * Configures the get-customer REST call for the shared invocation framework. The constructor hands
 * properties, HTTP plumbing, reporters and the resiliency, concurrency and stub decorators to
 * AbstractInvocationFactory. The overrides then supply the call-specific parts: the category name,
 * a function that POSTs the request root, an error handler bound to the transaction, and a
 * reporter that copies request identifiers onto the transaction. Builder collects the same
 * collaborators and passes them to the constructor.
 */
package com.lanrofen.gateway.spectrumcore.customer.getcustomer;

import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerResponseRoot;
import com.lanrofen.gateway.spectrumcore.error.SpectrumCoreErrorHandler;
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

public class GetCustomerInvocationFactory extends AbstractInvocationFactory<GetCustomerRequestRoot, GetCustomerResponseRoot> {

	/**
	 * This is the single category string returned by getCategory; changing it changes how this
	 * call is labelled wherever the base class uses the category.
	 */
	public static final String CATEGORY = "spectrum-core.get-customer.v1x0.c1";

	public GetCustomerInvocationFactory(AbstractInvocationProperties properties,
		RestTemplateFactory restTemplateFactory, HttpClient httpClient, TransactionReporter lifespanTransactionReporter,
		TransactionReporter payloadTransactionReporter, ResiliencyAdapter<GetCustomerRequestRoot, GetCustomerResponseRoot> resiliencyAdapter,
		FunctionDecorator<GetCustomerRequestRoot, GetCustomerResponseRoot> concurrencyDecorator, FunctionDecorator<GetCustomerRequestRoot, GetCustomerResponseRoot> stubDecorator,
		ObjectMapper objectMapper) {

		super(properties, restTemplateFactory, httpClient, lifespanTransactionReporter, payloadTransactionReporter,
			resiliencyAdapter, concurrencyDecorator, stubDecorator, objectMapper);
	}

	@Override
	protected String getCategory() {
		return CATEGORY;
	}

	@Override
	protected Function<GetCustomerRequestRoot, GetCustomerResponseRoot> createInvocation(
		WebApiTransaction webApiTransaction, RestTemplate restTemplate) {
		// A POST to the configured endpoint. RestTemplate serialises the request root as the body
		// and maps the reply body into GetCustomerResponseRoot. postForObject returns null when
		// the reply has no body.
		return request -> restTemplate.postForObject(properties.getEndpointUrl(), request, GetCustomerResponseRoot.class);
	}

	@Override
	protected ResponseErrorHandler createErrorHandler(WebApiTransaction webApiTransaction, ObjectMapper objectMapper) {

		// A new handler is created for each transaction. This gives it that transaction and the
		// same ObjectMapper used elsewhere in the factory.
		return new SpectrumCoreErrorHandler(objectMapper, webApiTransaction);
	}

	@Override
	protected BiConsumer<WebApiTransaction, GetCustomerRequestRoot> createRequestPropertyReporter() {
		// Records three request values on the transaction. systemID is always "Gateway" because
		// GetCustomerRequest fixes it. A request root without an inner request throws
		// NullPointerException here.
		return (webApiTransaction, requestRoot) -> {
			webApiTransaction.addDatum("systemID", requestRoot.getGetCustomerRequest().getSystemID());
			webApiTransaction.addDatum("divisionID", requestRoot.getGetCustomerRequest().getDivisionID());
			webApiTransaction.addDatum("accountNumber", requestRoot.getGetCustomerRequest().getAccountNumber());
		};
	}

	public static class Builder extends AbstractInvocationFactoryBuilder<GetCustomerRequestRoot, GetCustomerResponseRoot,
		GetCustomerInvocationFactory> {

		@Override
		public GetCustomerInvocationFactory build() {
			// Builder fields are passed in the exact parameter order of the constructor above.
			// Adding a collaborator means updating both places.
			return new GetCustomerInvocationFactory(properties, restTemplateFactory, httpClient,
				lifespanTransactionReporter, payloadTransactionReporter, resiliencyAdapter, concurrencyDecorator,
				stubDecorator, objectMapper);
		}
	}
}
