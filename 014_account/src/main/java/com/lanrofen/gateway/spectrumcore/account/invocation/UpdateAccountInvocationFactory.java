/*
 * Configures the remote account update call in the same way as the lookup factory, with the
 * constructor passing its collaborators to AbstractInvocationFactory. The overrides give a
 * category, a function that POSTs the request to the configured endpoint and maps the reply to
 * UpdateAccountResponseRoot, and an error handler built per transaction. Its Builder differs by
 * keeping its own object mapper field, which is set through an overridden withObjectMapper and
 * read by build.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountResponseRoot;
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

import java.util.function.Function;

import org.apache.http.client.HttpClient;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class UpdateAccountInvocationFactory

	extends AbstractInvocationFactory<UpdateAccountRequestRoot, UpdateAccountResponseRoot>

	{

	/**
	 * Category string returned by getCategory; public so other code can use the same value.
	 */
	public static final String CATEGORY = "spectrum-core.update-account.v1x0.c1";

	public UpdateAccountInvocationFactory(AbstractInvocationProperties properties,
	                                 RestTemplateFactory restTemplateFactory,
	                                 HttpClient httpClient, TransactionReporter lifespanTransactionReporter,
	                                 TransactionReporter payloadTransactionReporter,
	                                 ResiliencyAdapter<UpdateAccountRequestRoot, UpdateAccountResponseRoot> resiliencyAdapter,
	                                 FunctionDecorator<UpdateAccountRequestRoot, UpdateAccountResponseRoot> concurrencyDecorator,
	                                 FunctionDecorator<UpdateAccountRequestRoot, UpdateAccountResponseRoot> stubDecorator,
	                                 ObjectMapper objectMapper)
		{

		super(properties, restTemplateFactory, httpClient, lifespanTransactionReporter, payloadTransactionReporter,
				resiliencyAdapter, concurrencyDecorator, stubDecorator, objectMapper);

		}

	@Override
	protected String getCategory()
		{

		return CATEGORY;

		}

	@Override
	protected Function<UpdateAccountRequestRoot, UpdateAccountResponseRoot>
				createInvocation(WebApiTransaction webApiTransaction, RestTemplate restTemplate)
		{

		// Each run of the function reads the endpoint URL from the properties, posts the request
		// as the body and converts the response into UpdateAccountResponseRoot. The transaction
		// argument is not used.
		return request -> restTemplate.postForObject(properties.getEndpointUrl(), request, UpdateAccountResponseRoot.class);

		}

	@Override
	protected ResponseErrorHandler createErrorHandler(WebApiTransaction webApiTransaction, ObjectMapper objectMapper) {

		// A fresh handler is made per call, bound to the transaction and mapper passed in.
		return new SpectrumCoreErrorHandler(objectMapper, webApiTransaction);

		}

	public static Builder builder()

		{

		return new Builder();

		}

	public static class Builder

		extends AbstractInvocationFactoryBuilder<UpdateAccountRequestRoot, UpdateAccountResponseRoot, UpdateAccountInvocationFactory>

		{

		/**
		 * This field hides any inherited builder field of the same name, so inside this class the
		 * simple name objectMapper always means this field.
		 */
		private ObjectMapper objectMapper;

		/**
		 * Returning this, typed as UpdateAccountInvocationFactory.Builder, keeps chained calls on
		 * this builder type.
		 */
		@Override
		public UpdateAccountInvocationFactory.Builder withObjectMapper( ObjectMapper objectMapper )

			{

			this.objectMapper = objectMapper;
			return this;

			}

		@Override
		public UpdateAccountInvocationFactory build()

			{

			// objectMapper here resolves to this class's own field, so the factory gets the mapper
			// given to withObjectMapper, or null if that method was never called. The other
			// arguments come from the inherited builder fields.
			return new UpdateAccountInvocationFactory(properties, restTemplateFactory,
					httpClient, lifespanTransactionReporter, payloadTransactionReporter,
					resiliencyAdapter, concurrencyDecorator, stubDecorator, objectMapper);

			}

		}

	}
