/*
 * Calls the Identifier REST API to store and to look up resource identifiers. Both methods build
 * headers from the current WebApiTransaction through WebApiHeaderFactory and run the request
 * through the shared RestTemplate. The response body is returned as is. Each method carries a
 * MonitorTransaction category naming its HTTP verb and path. Only the lookup translates a 404 into
 * ResourceNotFoundException; every other HTTP error reaches the caller unchanged.
 */
package com.lanrofen.gateway.webapi.identifier;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.identifier.ResourceIdentifiers;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.monitoring.MonitorTransaction;
import com.lanrofen.gateway.webapi.security.WebApiHeaderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * An implementation of {@link AbstractResourceIdentifiersProvider}
 * which uses the Identifier API as its backing service.
 */
public class ApiClientResourceIdentifiersProvider implements AbstractResourceIdentifiersProvider {

	/**
	 * The category strings pair with the MonitorTransaction annotations below, one per endpoint.
	 */
	private static final String CREATE_OR_UPDATE_LOGGING_CATEGORY = "ApiClient.Identifier.v1.Identifiers.POST";
	private static final String LOAD_LOGGING_CATEGORY = "ApiClient.Identifier.v1.Identifiers.id.GET";

	private static final Logger LOGGER = LoggerFactory.getLogger(ApiClientResourceIdentifiersProvider.class);

	/**
	 * Base URL with no trailing slash expected, since "/identifiers" is appended directly.
	 */
	private String identifierResourceUrl;
	private RestTemplate restTemplate;
	private WebApiHeaderFactory webApiHeaderFactory;

	/**
	 * @param identifierResourceUrl
	 * 			the URL to use when calling the Identifier API
	 * @param restTemplate
	 * 			the RestTemplate to use
	 * @param webApiHeaderFactory
	 * 			the {@literal WebApiHeaderFactory} to use for generating Web API headers
	 */
	public ApiClientResourceIdentifiersProvider(String identifierResourceUrl, RestTemplate restTemplate, WebApiHeaderFactory webApiHeaderFactory) {
		this.identifierResourceUrl = identifierResourceUrl;
		this.restTemplate = restTemplate;
		this.webApiHeaderFactory = webApiHeaderFactory;
	}

	@Override
	@MonitorTransaction(category = CREATE_OR_UPDATE_LOGGING_CATEGORY, parameterNames = "identifiers")
	public ResourceIdentifiers createOrUpdate(ResourceIdentifiers identifiers, WebApiTransaction webApiTransaction) {
		String url = identifierResourceUrl + "/identifiers";

		// The transaction is carried into the outgoing headers so that the remote call is tied to
		// the current request.
		HttpHeaders headers = webApiHeaderFactory.newBuilder()
			.withWebApiTransaction(webApiTransaction)
			.build();

		HttpEntity<ResourceIdentifiers> requestEntity = new HttpEntity<>(identifiers, headers);

		// Any HTTP or I/O error from exchange is thrown straight to the caller; this method
		// catches nothing.
		ResponseEntity<ResourceIdentifiers> responseEntity =
				restTemplate.exchange(url, HttpMethod.POST, requestEntity, ResourceIdentifiers.class);

		// Can be null when the API answers with an empty body, and that null is returned as is.
		ResourceIdentifiers createdIdentifiers = responseEntity.getBody();

		// The guard skips building the log argument when debug is off.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Created Gateway ID via API for {}", createdIdentifiers);
		}

		return createdIdentifiers;
	}

	@Override
	@MonitorTransaction(category = LOAD_LOGGING_CATEGORY, parameterNames = "gatewayId")
	public ResourceIdentifiers loadByGatewayId(String gatewayId, WebApiTransaction webApiTransaction) {
		try {
			// RestTemplate fills {id} with gatewayId and encodes it, so "abc" becomes GET
			// <base>/identifiers/abc.
			String url = identifierResourceUrl + "/identifiers/{id}";

			HttpHeaders headers = webApiHeaderFactory.newBuilder()
				.withWebApiTransaction(webApiTransaction)
				.build();

			// Carries headers only; a GET sends no body.
			HttpEntity<ResourceIdentifiers> requestEntity = new HttpEntity<>(headers);

			ResponseEntity<ResourceIdentifiers> responseEntity =
				restTemplate.exchange(url, HttpMethod.GET, requestEntity, ResourceIdentifiers.class, gatewayId);

			return responseEntity.getBody();
		} catch (HttpClientErrorException e) {
			// Only 404 is translated, with the original exception kept as cause. Other 4xx codes
			// are rethrown, and server errors are not HttpClientErrorException so they are not
			// caught here.
			if(HttpStatus.NOT_FOUND.equals(e.getStatusCode())) {
				throw new ResourceNotFoundException("No resource identifiers exist for gatewayId: " + gatewayId, e);
			} else {
				throw e;
			}
		}
	}

}
