/*
 * Collects the dependencies of an AbstractInvocationFactory through fluent setters, each of which
 * stores its argument in a protected field and returns the same builder so calls can be chained.
 * Subclasses implement build() and can read the fields directly. The factory's constructor throws
 * ConfigurationException when properties, RestTemplate factory, HTTP client, lifespan reporter or
 * resiliency adapter is null. The payload reporter, concurrency decorator, stub decorator and
 * object mapper are left unchecked there.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.invocation;

import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.function.ResiliencyAdapter;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractInvocationProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.client.HttpClient;

/**
 * Base class for creating builders for {@link AbstractInvocationFactory}
 * 
 * @param <I> request type
 * @param <O> response type
 * @param <T> builder product type 
 */
public abstract class AbstractInvocationFactoryBuilder<I, O, T extends AbstractInvocationFactory<I, O>> {

	protected AbstractInvocationProperties properties;
	
	protected RestTemplateFactory restTemplateFactory;
	protected HttpClient httpClient;
    protected TransactionReporter lifespanTransactionReporter;
	/**
	 * May stay null; the factory hands it to RestTemplateFactory.create for every RestTemplate it
	 * builds.
	 */
	protected TransactionReporter payloadTransactionReporter;
	
	protected ResiliencyAdapter<I, O> resiliencyAdapter;

	/**
	 * When null, the factory's create methods skip this step; otherwise it wraps the
	 * stub-decorated function and is itself wrapped by the resiliency adapter.
	 */
	protected FunctionDecorator<I, O> concurrencyDecorator;
	
	/**
	 * When null, the base invocation is used as is; otherwise it is the innermost wrapper around
	 * it.
	 */
	protected FunctionDecorator<I, O> stubDecorator;
	
	protected ObjectMapper objectMapper;
	
	/**
	 * Calling a setter again replaces the earlier value. Chaining still reaches build(), which
	 * returns the subclass's product type T.
	 */
	public AbstractInvocationFactoryBuilder<I, O, T> withConfiguration(AbstractInvocationProperties properties) {
		this.properties = properties;
		return this;
	}
	
	public AbstractInvocationFactoryBuilder<I, O, T> withRestTemplateFactory(RestTemplateFactory restTemplateFactory) {
	    this.restTemplateFactory = restTemplateFactory;
	    return this;
	}
	
	public AbstractInvocationFactoryBuilder<I, O, T> withHttpClient(HttpClient httpClient) {
	    this.httpClient = httpClient;
	    return this;
	}
	
	public AbstractInvocationFactoryBuilder<I, O, T> withLifespanTransactionReporter(TransactionReporter lifespanTransactionReporter) {
        this.lifespanTransactionReporter = lifespanTransactionReporter;
        return this;
    }
	
	public AbstractInvocationFactoryBuilder<I, O, T> withPayloadTransactionReporter(TransactionReporter payloadTransactionReporter) {
		this.payloadTransactionReporter = payloadTransactionReporter;
		return this;
	}
	
	public AbstractInvocationFactoryBuilder<I, O, T> withResiliency(ResiliencyAdapter<I, O> resiliencyAdapter) {
		this.resiliencyAdapter = resiliencyAdapter;
		return this;
	}
	
	public AbstractInvocationFactoryBuilder<I, O, T> withRequestConcurrency(FunctionDecorator<I, O> concurrencyDecorator) {
		this.concurrencyDecorator = concurrencyDecorator;
		return this;
	}
	
	public AbstractInvocationFactoryBuilder<I, O, T> withStub(FunctionDecorator<I, O> stubDecorator) {
		this.stubDecorator = stubDecorator;
		return this;
	}
	
	public AbstractInvocationFactoryBuilder<I, O, T> withObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
		return this;
	}
	
	public abstract T build();
	
}
