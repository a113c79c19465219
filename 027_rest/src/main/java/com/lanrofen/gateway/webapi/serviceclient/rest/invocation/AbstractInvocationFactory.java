package com.lanrofen.gateway.webapi.serviceclient.rest.invocation;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.function.ResiliencyAdapter;
import com.lanrofen.gateway.webapi.core.function.ResilientFunctionFactory;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.decorator.AsyncGuaranteedResultTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.decorator.GuaranteedResultTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractInvocationProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.http.client.HttpClient;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Base class for creating a downstream service call function.
 * <p>
 * Manages the following concerns:
 * </p>
 * <ul>
 * <li>Instrumentation with a transaction</li>
 * <li>Resiliency through a {@link ResiliencyAdapter}</li>
 * <li>An Error Handler installed on the {@link RestTemplate} used by the
 * invocation</li>
 * <li>An optional concurrency function decorator</li>
 * <li>An optional stub function decorator</li>
 * <li>Optional Request or Response property reporters</li>
 * </ul>
 * <p>
 * See {@link AbstractInvocationFactoryBuilder} for particulars on creation
 * of decorated service call functions.
 * </p>
 * 
 * @param <I> The request data type, or {@link Void} if the service call does
 * not use one
 * @param <O> The response data type
 */
public abstract class AbstractInvocationFactory<I, O>
    implements ResilientFunctionFactory<I, O> {

	protected final AbstractInvocationProperties properties;
	
	/**
     * Replaceable dependencies
     */
	private final RestTemplateFactory restTemplateFactory;
	private final HttpClient httpClient;
    private final TransactionReporter lifespanTransactionReporter;
	private final TransactionReporter payloadTransactionReporter;
	private final ResiliencyAdapter<I, O> resiliencyAdapter;
	private final FunctionDecorator<I, O> concurrencyDecorator;
	private final FunctionDecorator<I, O> stubDecorator;
	private final ObjectMapper objectMapper;
	
	@SuppressWarnings("checkstyle:HiddenField")
    protected AbstractInvocationFactory(AbstractInvocationProperties properties,
	    RestTemplateFactory restTemplateFactory,
	    HttpClient httpClient,
        TransactionReporter lifespanTransactionReporter,
	    TransactionReporter payloadTransactionReporter,
	    ResiliencyAdapter<I, O> resiliencyAdapter,
	    FunctionDecorator<I, O> concurrencyDecorator,
	    FunctionDecorator<I, O> stubDecorator,
	    ObjectMapper objectMapper) {
	    
	    // Required collaborators are checked in this order (properties, RestTemplate factory, HTTP
	    // client, lifespan reporter, resiliency adapter), so only the first missing one is
	    // reported. getClass() names the concrete subclass, not this base class.
	    if(properties == null) {
	        throw new ConfigurationException("Cannot create " + getClass() + " instance without configuration properties");
	    }
	    this.properties = properties;
	    
	    if(restTemplateFactory == null) {
	        throw new ConfigurationException("Cannot create " + getClass() + " instance without RestTemplate factory");
	    }
	    this.restTemplateFactory = restTemplateFactory;
	    
	    if(httpClient == null) {
	        throw new ConfigurationException("Cannot create " + getClass() + " instance without HTTP Client");
	    }
	    this.httpClient = httpClient;
        
	    if(lifespanTransactionReporter == null) {
            throw new ConfigurationException("Cannot create " + getClass() + " instance without a lifespan transaction reporter");
        }
        this.lifespanTransactionReporter = lifespanTransactionReporter;		
	    
	    // May be null. It is passed unchanged to the RestTemplate factory for every created
	    // function.
	    this.payloadTransactionReporter = payloadTransactionReporter;
	    
	    if(resiliencyAdapter == null) {
	        throw new ConfigurationException("Cannot create " + getClass() + " instance without resiliency adapter");
	    }
	    this.resiliencyAdapter = resiliencyAdapter;
		
		// A null concurrency or stub decorator means that layer is skipped in both create and
		// createAsync.
		this.concurrencyDecorator = concurrencyDecorator;
		
		this.stubDecorator = stubDecorator;
		
        // May be null. It is handed unchanged to createErrorHandler, so subclasses must cope with
        // a null mapper.
        this.objectMapper = objectMapper;   
	}

	/**
	 * Create and return an operation decorated according to the following algorithm:
	 * <p><ol>
	 *     <li>Decorate the base function with a stub, if one was provided</li>
	 *     <li>Decorate the stubbed function with a concurrency limiting function if specified</li>
	 *     <li>Decorate that result with the resiliency adapter</li>
	 *     <li>Decorate the adapted function with a transaction</li>
	 * </ol></p>
	 * <p>Return a decorated service call function.</p>
	 * 
	 * @param parentWebApiTransaction parent {@link WebApiTransaction}
	 * 
	 * @return function
	 */
	@Override
	public Function<I, Result<O>> create(WebApiTransaction parentWebApiTransaction) {
		// The transaction decorator is built first because its child transaction is the one the
		// RestTemplate, the error handler and every inner layer are tied to. The request and
		// response property reporters are created anew on each call.
		GuaranteedResultTransactionDecorator<I, O> transactionDecorator = new GuaranteedResultTransactionDecorator<>(parentWebApiTransaction, getCategory(), lifespanTransactionReporter, createRequestPropertyReporter(), createResponsePropertyReporter());
		WebApiTransaction webApiTransaction = transactionDecorator.getWebApiTransaction();
		// Each call builds a fresh RestTemplate and error handler bound to this call's
		// transaction, not a shared one.
		Function<I, O> invocation = createBaseFunction(webApiTransaction);
		// The stub is the innermost layer, so a stubbed response still passes through the
		// concurrency limit, the resiliency adapter and the transaction.
		return transactionDecorator.decorate(
				resiliencyAdapter.adapt(
						decorateWithConcurrency(
								decorateWithStub(
										invocation,
										webApiTransaction), 
								webApiTransaction), 
						webApiTransaction), 
				webApiTransaction);
	}

	/**
	 * Uses the same layering as create. Only the resiliency and transaction layers are
	 * asynchronous; the base, stub and concurrency functions stay synchronous.
	 */
	@Override
	public Function<I, CompletableFuture<Result<O>>> createAsync(WebApiTransaction parentWebApiTransaction) {
		AsyncGuaranteedResultTransactionDecorator<I, O> transactionDecorator = new AsyncGuaranteedResultTransactionDecorator<>(parentWebApiTransaction, getCategory(), lifespanTransactionReporter, createRequestPropertyReporter(), createResponsePropertyReporter());
		WebApiTransaction webApiTransaction = transactionDecorator.getWebApiTransaction();
		Function<I, O> invocation = createBaseFunction(webApiTransaction);
		return transactionDecorator.decorate(
				resiliencyAdapter.adaptAsync(
						decorateWithConcurrency(
								decorateWithStub(
										invocation,
										webApiTransaction), 
								webApiTransaction), 
						webApiTransaction),
				webApiTransaction);
	}

	@SuppressWarnings("checkstyle:HiddenField")
	private Function<I, O> createBaseFunction(WebApiTransaction webApiTransaction) {
		RestTemplate restTemplate = restTemplateFactory.create(
				properties, 
				httpClient, 
				payloadTransactionReporter, 
				webApiTransaction);
		// This is set after the factory builds the template, so this handler replaces any handler
		// the factory installed.
		restTemplate.setErrorHandler(createErrorHandler(webApiTransaction, objectMapper));
		return createInvocation(webApiTransaction, restTemplate);
	}
	
	/**
	 * Decorate the given function with a concurrency manager, if one has been specified.
	 * 
	 * @param target function to decorate
	 * @param webApiTransaction parent {@link WebApiTransaction}
	 * @return decorated instance
	 */
	private Function<I, O> decorateWithConcurrency(Function<I, O> target, WebApiTransaction webApiTransaction) {
		return concurrencyDecorator == null ? target : concurrencyDecorator.decorate(target, webApiTransaction);
	}
	
	/**
	 * Decorate the given function with a stub, if one has been specified.
	 * 
	 * @param target function to decorate
	 * @param webApiTransaction parent {@link WebApiTransaction}
     * @return decorated instance
	 */
	private Function<I, O> decorateWithStub(Function<I, O> target, WebApiTransaction webApiTransaction) {
		return stubDecorator == null ? target : stubDecorator.decorate(target, webApiTransaction);		
	}
	
	/**
	 * Get called function's category.
	 */
	protected abstract String getCategory();
	
	/**
	 * @return downstream service call function with no decoration
	 */
	protected abstract Function<I, O> createInvocation(WebApiTransaction immediateTransaction, RestTemplate restTemplate);
	
	/**
	 * @return error handler appropriate to function's expected error condition responses
	 */
	protected abstract ResponseErrorHandler createErrorHandler(WebApiTransaction immediateTransaction, ObjectMapper objectMapper);
	
	/**
	 * @return reporter of request data for the transaction, <code>null</code>
     * to suppress
	 */
	protected BiConsumer<WebApiTransaction, I> createRequestPropertyReporter() { return null; }
	
	/**
	 * @return reporter of response data for the transaction, <code>null</code>
	 * to suppress
	 */
	protected BiConsumer<WebApiTransaction, O> createResponsePropertyReporter() { return null; }
	
}
