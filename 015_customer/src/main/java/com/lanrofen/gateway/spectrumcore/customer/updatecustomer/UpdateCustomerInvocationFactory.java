/*
 * Builds the update-customer REST call for the shared invocation framework: the base class
 * receives the properties, clients, reporters and decorators, and this class fills in the per-call
 * pieces. Each invocation posts the request root to the configured endpoint and reads back an
 * update-customer response root. Error responses go to the spectrum-core error handler built here.
 * The request's system, division and account identifiers are recorded on the transaction. The
 * nested builder creates instances from the fields its base builder holds.
 */
package com.lanrofen.gateway.spectrumcore.customer.updatecustomer;

import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomerResponseRoot;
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

public class UpdateCustomerInvocationFactory extends AbstractInvocationFactory<UpdateCustomerRequestRoot,UpdateCustomerResponseRoot> {
	
	/**
	 * Returned by getCategory for the base class to use when identifying this invocation.
	 */
	public static final String CATEGORY = "spectrum-core.update-customer.v1x1.c1";
	@Override
	protected String getCategory() { return CATEGORY; }

	/**
	 * Does no work of its own; every argument is handed unchanged, and in the same order, to the
	 * base constructor.
	 */
	public UpdateCustomerInvocationFactory(
			AbstractInvocationProperties properties,
			RestTemplateFactory restTemplateFactory,
			HttpClient httpClient,
			TransactionReporter lifespanTransactionReporter,
			TransactionReporter payloadTransactionReporter,
			ResiliencyAdapter<UpdateCustomerRequestRoot,UpdateCustomerResponseRoot> resiliencyAdapter,
			FunctionDecorator<UpdateCustomerRequestRoot,UpdateCustomerResponseRoot> concurrencyDecorator,
			FunctionDecorator<UpdateCustomerRequestRoot,UpdateCustomerResponseRoot> stubDecorator,
			ObjectMapper objectMapper) {
		super(
			properties,
			restTemplateFactory,
			httpClient,
			lifespanTransactionReporter,
			payloadTransactionReporter,
			resiliencyAdapter,
			concurrencyDecorator,
			stubDecorator,
			objectMapper);
	}

	@Override
	protected Function<UpdateCustomerRequestRoot,UpdateCustomerResponseRoot> createInvocation(WebApiTransaction webApiTransaction, final RestTemplate restTemplate) {
		// The lambda captures the given RestTemplate and reads the endpoint URL on each call, then
		// posts the request root as the body and converts the reply body into a response root.
		return requestRoot -> restTemplate.postForObject(properties.getEndpointUrl(), requestRoot, UpdateCustomerResponseRoot.class);
	}

	@Override
	protected ResponseErrorHandler createErrorHandler(WebApiTransaction webApiTransaction,ObjectMapper objectMapper) {
		// A new handler is built for each transaction, so it can carry that transaction along with
		// the object mapper.
		return new SpectrumCoreErrorHandler(objectMapper, webApiTransaction);
	}

	@Override
	protected BiConsumer<WebApiTransaction,UpdateCustomerRequestRoot> createRequestPropertyReporter() {
		// All three values come from the inner update-customer request, which must be non-null or
		// the first addDatum call throws.
		return (webApiTransaction,requestRoot) -> {
			webApiTransaction.addDatum("systemID",requestRoot.getUpdateCustomerRequest().getSystemID());
			webApiTransaction.addDatum("divisionID",requestRoot.getUpdateCustomerRequest().getDivisionID());
			webApiTransaction.addDatum("accountNumber",requestRoot.getUpdateCustomerRequest().getAccountNumber());
		};
	}
	public static class Builder extends AbstractInvocationFactoryBuilder<UpdateCustomerRequestRoot, UpdateCustomerResponseRoot,UpdateCustomerInvocationFactory> {
		
		/**
		 * Passes the builder's inherited fields straight to the constructor, in the order it
		 * expects.
		 */
		@Override
		public UpdateCustomerInvocationFactory build() {
			return new UpdateCustomerInvocationFactory(
				properties,
				restTemplateFactory,
				httpClient,
				lifespanTransactionReporter,
				payloadTransactionReporter,
				resiliencyAdapter,
				concurrencyDecorator,
				stubDecorator,
				objectMapper);
		}
	}
}
