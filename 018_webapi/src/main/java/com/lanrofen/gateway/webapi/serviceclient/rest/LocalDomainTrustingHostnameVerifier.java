/*
 * Accepts TLS connections to one fixed host name without any further check and passes every other
 * host name to the wrapped verifier, returning its answer unchanged.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Provides host name verification trusting the local host name.
 */
public class LocalDomainTrustingHostnameVerifier implements HostnameVerifier {

	static final String LOCAL_HOSTNAME = "gateway-local.internal.example";

	private HostnameVerifier delegate;

	public LocalDomainTrustingHostnameVerifier(HostnameVerifier delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// The match is exact and case-sensitive, and a null host name fails it and goes to the
		// delegate.
		if (LOCAL_HOSTNAME.equals(hostname)) {
			return true;
		} else {
			return delegate.verify(hostname, session);
		}
	}
}
