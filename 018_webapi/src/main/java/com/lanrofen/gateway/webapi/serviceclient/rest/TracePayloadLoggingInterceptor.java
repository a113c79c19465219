/*
 * Wraps each outgoing REST call and logs at trace level the request URL, method, body and headers,
 * with Authorization values masked. It then logs the response status and body, each entry tagged
 * with the transaction through LogMessageBuilder. With trace off, no formatting happens and the
 * response body is left unread. Reading the body consumes its stream, and RestTemplateFactory
 * buffers responses whenever interceptors are present, so later readers still get the body.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;

import java.io.IOException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;

/**
 * Client HTTP interceptor used to write out trace logging of the request and response payloads.
 *
 */
public class TracePayloadLoggingInterceptor implements ClientHttpRequestInterceptor {

	private Logger logger;
	private WebApiTransaction webApiTransaction;

	public TracePayloadLoggingInterceptor(Logger logger, WebApiTransaction webApiTransaction) {
		this.logger = logger;
		this.webApiTransaction = webApiTransaction;
	}

	public ClientHttpResponse intercept(HttpRequest request, byte[] body,
			ClientHttpRequestExecution execution) throws IOException {
		logRequest(request, body);
		// The request is logged before sending, so it appears even when execution throws. The
		// response is logged only when a response comes back.
		ClientHttpResponse response = execution.execute(request, body);
		logResponse(response);
		return response;
	}

	private void logRequest(HttpRequest request, byte[] body) {
		if(logger.isTraceEnabled()) {
			// The request body is decoded with the platform default charset.
			logger.trace(new LogMessageBuilder(webApiTransaction)
					.datum("Url", request.getURI())
					.datum("HttpMethod", request.getMethod())
					.datum("HttpHeaders", getMaskedHeaders(request.getHeaders()).toString())
					.datum("RequestBody", new String(body))
					.build());
		}
	}

	private HttpHeaders getMaskedHeaders(HttpHeaders requestHeaders) {
		HttpHeaders maskedHeaders = new HttpHeaders();
		for(String key : requestHeaders.keySet()) {
			// Case is ignored, and all values of the header become one masked value, while other
			// headers keep their full value lists.
			if(key.equalsIgnoreCase("Authorization")) {
				maskedHeaders.set(key, "*****");
			} else {
				maskedHeaders.put(key, requestHeaders.get(key));
			}
		}
		return maskedHeaders;
	}

	private void logResponse(ClientHttpResponse response) throws IOException {
		if (logger.isTraceEnabled()) {
			logger.trace(new LogMessageBuilder(webApiTransaction)
					.datum("HttpStatus", response.getStatusCode())
					.datum("ResponseBody", extractBodyWithoutFormattingCharacters(response))
					.build());
		}
	}

	private String extractBodyWithoutFormattingCharacters(ClientHttpResponse response) throws IOException {
		String responseBody = StreamUtils.copyToString(response.getBody(), Charset.defaultCharset());
		// Removes every line feed and every space, including spaces inside values, to give a
		// one-line entry; carriage returns and tabs remain.
		responseBody=responseBody.replaceAll("\\n","");
		responseBody=responseBody.replaceAll(" ","");
		return responseBody;
	}
}
