package com.lanrofen.gateway.webapi.test;

import com.lanrofen.gateway.security.KeystoreLoader;
import com.lanrofen.gateway.security.KeystoreProperties;
import com.lanrofen.gateway.security.RsaKeyTool;
import com.lanrofen.gateway.security.jwt.JsonWebKeyException;
import com.lanrofen.gateway.security.jwt.JsonWebTokenFactory;
import com.lanrofen.gateway.security.jwt.KeystorePemEncodedKeyRetriever;
import com.lanrofen.gateway.security.jwt.SigningRsaJsonWebKeyRegistry;
import com.lanrofen.gateway.webapi.core.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jwt.JwtClaims;
import org.springframework.core.io.ResourceLoader;
import org.springframework.http.HttpHeaders;

/**
 * Provides utility to generate headers for use in integration testing the
 * controller layer. This factory will generate an X-Charter-Auth header using
 * a keystore to sign the JWT. The factory will also generate the
 * X-Charter-Transaction-ID header from the marshaling of a generated
 * {@linkplain Transaction} to JSON.
 */
public class RouterHeadersFactory {

	public static final String APPLICATION_ID_VALUE = "IntegrationTest";
	public static final String USER_ID_VALUE = "TestRunner";
	public static final String FORWARDED_PROTOCOL_VALUE = "https";
	public static final String DEFAULT_FORWARDED_HOST_VALUE = "integration-test.preprod.portal.example";

	static final String API_BASE_PATH = "/api-ge";

	private static final String KEYSTORE_TYPE = "PKCS12";
	private static final String KEYSTORE_LOCATION = "classpath:router.p12";
	private static final String KEYSTORE_PASSWORD = "local";

	private JsonWebTokenFactory jsonWebTokenFactory;
	private ObjectMapper objectMapper;

	/**
	 * Create a new instance.
	 * @param objectMapper object mapper that can be used to marshal a
	 *                     {@linkplain Transaction}&nbsp;object to JSON string.
	 * @param resourceLoader resource loader to load the keystore
	 */
	public RouterHeadersFactory(ObjectMapper objectMapper, ResourceLoader resourceLoader) {
		// The key is set up once, here; a key failure becomes a ConfigurationException when the
		// factory is created, not on a later header call.
		try {
			this.jsonWebTokenFactory = createJsonWebTokenFactory(resourceLoader);
		} catch (JsonWebKeyException e) {
			throw new ConfigurationException("Unable to create JsonWebTokenFactory for signing Router JWTs", e);
		}
		this.objectMapper = objectMapper;
	}

	private JsonWebTokenFactory createJsonWebTokenFactory(ResourceLoader resourceLoader) throws JsonWebKeyException {
		KeystoreProperties properties = new KeystoreProperties();
		properties.setType(KEYSTORE_TYPE);
		properties.setLocation(KEYSTORE_LOCATION);
		properties.setPassword(KEYSTORE_PASSWORD);

		KeystoreLoader keystoreLoader = new KeystoreLoader(properties, resourceLoader);
		RsaKeyTool rsaKeyTool = new RsaKeyTool();

		// The registered name must match the issuer used in createRouterToApiJws, because that
		// issuer selects the signing key.
		SigningRsaJsonWebKeyRegistry jsonWebKeyRegistry = SigningRsaJsonWebKeyRegistry.builder()//
				.withRsaKeyTool(rsaKeyTool)//
				.withKeyPairRetriever(new KeystorePemEncodedKeyRetriever(rsaKeyTool, keystoreLoader))//
				.register("Router")//
				.build();

		return new JsonWebTokenFactory(jsonWebKeyRegistry);
	}

	/**
	 * Create micro/mock Router headers with default gateway environment
	 * (<i>X-Forwarded-Proto</i> and <i>X-Forwarded-Host</i>)
	 * @return the headers
	 */
	public HttpHeaders createHeaders() {
		return createHeaders(DEFAULT_FORWARDED_HOST_VALUE);
	}

	/**
	 * Create micro/mock Router headers where the <i>X-Forwarded-Host</i> value
	 * is specific.
	 * @param forwardedHost value of the X-Forwarded-Host header
	 * @return the headers
	 */
	public HttpHeaders createHeaders(String forwardedHost) {
		// A null customizer means the default claims are signed unchanged.
		return createHeaders(forwardedHost, null);
	}

	/**
	 * Create micro/mock Router headers where the X-Charter-Auth token allows for
	 * customization
	 * 
	 * @param claimsCustomizer allows for the claims of the JWT to be customized
	 * 
	 * @return the headers
	 */
	public HttpHeaders createHeaders(Consumer<JwtClaims> claimsCustomizer) {
		return createHeaders(DEFAULT_FORWARDED_HOST_VALUE, claimsCustomizer);
	}

	/**
	 * Create micro/mock Router headers where the <i>X-Forwarded-Host</i> value
	 * is specific, and where the X-Charter-Auth token allows for
	 * customization.
	 * @param forwardedHost forwarded host
	 * @param claimsCustomizer allows for the claims of the JWT to be customized
	 * @return the headers
	 */
	public HttpHeaders createHeaders(String forwardedHost, Consumer<JwtClaims> claimsCustomizer) {
		// Each call builds a new transaction and signs a new token; nothing is cached between
		// calls.
		HttpHeaders headers = new HttpHeaders();
		headers.add("X-Charter-Application-ID", APPLICATION_ID_VALUE);
		headers.add("X-Charter-Requestor-UserID", USER_ID_VALUE);
		headers.add("X-Charter-Transaction-ID", createTransaction());
		// The token is created for user id "test", which is not the requestor user id header
		// value. A customizer may change any claim before signing.
		headers.add("X-Charter-Auth", createRouterToApiJws("test", claimsCustomizer));
		headers.add("X-Forwarded-Proto", FORWARDED_PROTOCOL_VALUE);
		headers.add("X-Forwarded-Host", forwardedHost(forwardedHost));
		return headers;
	}

	private String forwardedHost(String forwardedHost) {
		// A null, empty or whitespace-only host falls back to the default, so "  " gives the
		// default host.
		return StringUtils.defaultIfBlank(forwardedHost, DEFAULT_FORWARDED_HOST_VALUE);
	}

	/**
	 * The exception is not rethrown. The header then holds placeholder text instead of JSON, so a
	 * test sees a bad transaction id rather than a failure here.
	 */
	@SuppressWarnings("squid:S1166")
	private String createTransaction() {
		Transaction transaction = Transaction.create("CLIENT_TASK");
		try {
			return objectMapper.writeValueAsString(transaction);
		} catch (JsonProcessingException e) {
			return "*** Unable to stringify transaction ***";
		}
	}

	private String createRouterToApiJws(String userId, Consumer<JwtClaims> claimsCustomizer) {
		try {
			String issuer = "Router";
			PublicJsonWebKey jsonWebKey = jsonWebTokenFactory.getSigningJsonWebKeyFor(issuer);
			// The claims expire ten minutes after creation. Headers built once and reused past
			// that window may no longer be accepted.
			JwtClaims claims = jsonWebTokenFactory.createJsonWebTokenClaims(issuer, "Api", Duration.ofMinutes(10), userId);

			// This runs after the default claims are set and before signing, so a customizer can
			// overwrite any claim and the signature still covers the change.
			if (claimsCustomizer != null) {
				claimsCustomizer.accept(claims);
			}
			return jsonWebTokenFactory.createJsonWebSignature(jsonWebKey, claims);
		} catch (JsonWebKeyException e) {
			throw new RuntimeException("Unable to create JWT cookie", e);
		}
	}

	/**
	 * Generates the protocol, host, and base path as forwarded by the gateway.
	 * @return the scheme, host and base path
	 */
	public String getForwardedBaseUrl() {
		return getForwardedBaseUrl(DEFAULT_FORWARDED_HOST_VALUE);
	}

	/**
	 * Generates the protocol, host, and base path as forwarded by the gateway,
	 * where the host value is defined.
	 * @param forwardedHost specific value of the X-Forwarded-Host header
	 * 
	 * @return the scheme, host and base path
	 */
	public String getForwardedBaseUrl(String forwardedHost) {
		// The scheme matches the forwarded proto header value. A blank host gives the default host
		// followed by /api-ge.
		return "https://" + forwardedHost(forwardedHost) + API_BASE_PATH;
	}

}
