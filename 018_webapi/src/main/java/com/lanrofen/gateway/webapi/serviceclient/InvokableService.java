package com.lanrofen.gateway.webapi.serviceclient;

import com.lanrofen.gateway.common.domain.WebApiTransaction;

import java.io.Serializable;

/**
 * A service that can be invoked either against the actual downstream service or against a stub.
 *
 * @param <I> The request type for the invokers requests.
 * @param <O> The response type for the invokers responses.
 */
public interface InvokableService<I extends AbstractServiceInvocationRequest, O extends Serializable> {

	
	/**
	 * Stubs a response rather than interacting with the actual service.
	 * 
	 * @param request containing the correct parameters to simulate a service invocation
	 * @param webApiTransaction associated with the service call
	 * @return response object of type O
	 */
	public O internalStub(I request, WebApiTransaction webApiTransaction);

	
	/**
	 * This method should contain the calls to actual downstream services and invoke the client for actual communication.
	 * 
	 * @param request containing the correct parameters for service invocation
	 * @param webApiTransaction associated with the service call
	 * @return response object of type O
	 */
	public O internalInvoke(I request, WebApiTransaction webApiTransaction);
	
	
}
