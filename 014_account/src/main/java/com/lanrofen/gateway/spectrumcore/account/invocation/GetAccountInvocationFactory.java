/*
 * Configures the remote account lookup call on top of AbstractInvocationFactory. The constructor
 * hands every collaborator to the superclass. The overrides supply the per-lookup pieces: a
 * category string, a function that POSTs the request to the configured endpoint, a reporter that
 * copies two request fields onto the transaction, and an error handler bound to that transaction.
 * The nested Builder holds the same collaborators in inherited builder fields and passes them to
 * the constructor.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountResponseRoot;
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

public class GetAccountInvocationFactory

	extends AbstractInvocationFactory<GetAccountRequestRoot, GetAccountResponseRoot>

	{

	/**
	 * Public, so other code can refer to the same category string that getCategory reports for
	 * this factory.
	 */
	public static final String CATEGORY = "spectrum-core.get-account.v1x1.c2";

	public GetAccountInvocationFactory(AbstractInvocationProperties properties,
	                                 RestTemplateFactory restTemplateFactory,
	                                 HttpClient httpClient, TransactionReporter lifespanTransactionReporter,
	                                 TransactionReporter payloadTransactionReporter,
	                                 ResiliencyAdapter<GetAccountRequestRoot, GetAccountResponseRoot> resiliencyAdapter,
	                                 FunctionDecorator<GetAccountRequestRoot, GetAccountResponseRoot> concurrencyDecorator,
	                                 FunctionDecorator<GetAccountRequestRoot, GetAccountResponseRoot> stubDecorator,
	                                 ObjectMapper objectMapper)
		{

		// Arguments go to the superclass in the order they arrive, and the Builder's build method
		// supplies its fields in this same order.
		super(properties, restTemplateFactory, httpClient, lifespanTransactionReporter, payloadTransactionReporter,
				resiliencyAdapter, concurrencyDecorator, stubDecorator, objectMapper);

		}

	@Override
	protected String getCategory()
		{

		return CATEGORY;

		}

	@Override
	protected Function<GetAccountRequestRoot, GetAccountResponseRoot>
				createInvocation(WebApiTransaction webApiTransaction, RestTemplate restTemplate)
		{

		// The returned function reads the endpoint URL each time it runs rather than capturing it
		// once. It sends the request as the POST body and converts the reply body into
		// GetAccountResponseRoot; the transaction argument is not used here.
		return request -> restTemplate.postForObject(properties.getEndpointUrl(), request, GetAccountResponseRoot.class);

		}

	@Override
	protected BiConsumer<WebApiTransaction, GetAccountRequestRoot> createRequestPropertyReporter()
		{

		// Both values come from the nested request object, so a request whose
		// getGetAccountRequest() returns null makes this lambda throw NullPointerException before
		// either datum is added.
		return (webApiTransaction, request) -> {

			webApiTransaction.addDatum("DivisionId", request.getGetAccountRequest().getDivisionID());
			webApiTransaction.addDatum("AccountNumber", request.getGetAccountRequest().getAccountNumber());

		};

		}

	@Override
	protected ResponseErrorHandler createErrorHandler(WebApiTransaction webApiTransaction, ObjectMapper objectMapper) {

		// A new handler is built on each call, tied to the given transaction and mapper rather
		// than shared between calls.
		return new SpectrumCoreErrorHandler(objectMapper, webApiTransaction);

		}

	public static Builder builder()

		{

		return new Builder();

		}

	public static class Builder

		extends AbstractInvocationFactoryBuilder<GetAccountRequestRoot, GetAccountResponseRoot, GetAccountInvocationFactory>

		{

		@Override
		public GetAccountInvocationFactory build()

			{

			// Reads the fields inherited from AbstractInvocationFactoryBuilder, so whatever was
			// set on the builder goes straight into the constructor, including null for anything
			// never set.
			return new GetAccountInvocationFactory(properties, restTemplateFactory,
					httpClient, lifespanTransactionReporter, payloadTransactionReporter,
					resiliencyAdapter, concurrencyDecorator, stubDecorator, objectMapper);

			}

		}

	}
