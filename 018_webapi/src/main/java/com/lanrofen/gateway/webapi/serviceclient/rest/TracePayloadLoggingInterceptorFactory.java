/*
 * Binds one shared logger to a given transaction, so each interceptor created here tags its log
 * entries with that transaction.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;

import org.slf4j.Logger;

/**
 * Creates trace payload logging interceptors for a transaction.
 *
 */
public class TracePayloadLoggingInterceptorFactory {

	private Logger logger;

	public TracePayloadLoggingInterceptorFactory(Logger logger) {
		this.logger = logger;
	}

	public TracePayloadLoggingInterceptor create(WebApiTransaction webApiTransaction) {
		return new TracePayloadLoggingInterceptor(logger, webApiTransaction);
	}
}
