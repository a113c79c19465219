/*
 * A Spring client interceptor that records the endpoint URL and HTTP method before each request is
 * sent, and the status code after the response arrives. It writes these into the single
 * WebApiTransaction given at construction, so every request through one instance adds to the same
 * transaction. When a reporter is supplied, the request body and the response body are also passed
 * to it as text, in that order.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.reporter;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;

import java.io.IOException;
import java.nio.charset.Charset;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;

/**
 * This interceptor will extract request and response data and supply it to a
 * {@link WebApiTransaction}. It can optionally forward the report payloads
 * to a delegated {@link TransactionReporter}
 * 
 */
public class TransactionReportingInterceptor implements ClientHttpRequestInterceptor {

	static final String URL_DATA_KEY = "EndpointUrl";
	static final String HTTP_METHOD_DATA_KEY = "HttpMethod";
	static final String HTTP_STATUS_DATA_KEY = "HttpStatus";

	private final WebApiTransaction webApiTransaction;
	private final TransactionReporter payloadReporter;

	public TransactionReportingInterceptor(WebApiTransaction webApiTransaction, TransactionReporter payloadReporter) {

		this.webApiTransaction = webApiTransaction;
		this.payloadReporter = payloadReporter;

	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {

		reportRequest(request, body);

		// If execution throws, the URL and method are already recorded, no status is added, and
		// the exception propagates to the caller.
		ClientHttpResponse response = execution.execute(request, body);

		reportResponse(response);

		return response;

	}

	private void reportRequest(HttpRequest request, byte[] body) {

		webApiTransaction.addDatum(URL_DATA_KEY, request.getURI());
		webApiTransaction.addDatum(HTTP_METHOD_DATA_KEY, request.getMethod());

		// With a null reporter only the URL, method and status are recorded, and no body text is
		// built.
		if (this.payloadReporter != null) {
			// The request bytes are decoded with the platform default charset.
			payloadReporter.report(new String(body), webApiTransaction);
		}

	}

	private void reportResponse(ClientHttpResponse response) throws IOException {

		webApiTransaction.addDatum(HTTP_STATUS_DATA_KEY, response.getStatusCode());

		if (this.payloadReporter != null) {
			payloadReporter.report(extractBody(response), webApiTransaction);
		}

	}

	private String extractBody(ClientHttpResponse response) throws IOException {
		// copyToString reads the response stream through to its end, using the platform default
		// charset.
		return StreamUtils.copyToString(response.getBody(), Charset.defaultCharset());
	}

}
