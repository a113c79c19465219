/*
 * Converts the signed token carried in an HTTP request header into an authenticated Spring
 * Security Authentication, or null. The processor extracts the token, reads its issuer, fetches
 * that issuer's verifying key and builds a consumer with the fixed value "Api"; the verified
 * claims are then wrapped in a JwtAuthentication. A missing token, a failed key lookup, malformed
 * claims or an invalid token all end in null.
 */
package com.lanrofen.gateway.security.jwt;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;

public class JwtAuthenticationService {

	private static final Logger LOGGER = LoggerFactory.getLogger(JwtAuthenticationService.class);

	private JsonWebTokenProcessor jsonWebTokenProcessor;
	private String[] anonymousUris;

	public JwtAuthenticationService(JsonWebTokenProcessor jsonWebTokenProcessor, String... anonymousUris) {
		this.jsonWebTokenProcessor = jsonWebTokenProcessor;
		this.anonymousUris = anonymousUris;
	}

	public Authentication authenticate(HttpServletRequest request) {

		String jsonWebSignature = jsonWebTokenProcessor.extractJsonWebSignatureFromHeader(request);

		try {
			// Blank covers a missing, empty or whitespace-only header value, and verification is
			// then skipped.
			if (StringUtils.isNotBlank(jsonWebSignature)) {
				String issuer = jsonWebTokenProcessor.getIssuerFromJsonWebSignature(jsonWebSignature);
				PublicJsonWebKey jsonWebKey = jsonWebTokenProcessor.getVerifyingJsonWebKeyFor(issuer);

				JwtConsumer jwtConsumer = jsonWebTokenProcessor.createJsonWebTokenConsumer(issuer, "Api", jsonWebKey);
				JwtClaims claims = jsonWebTokenProcessor.extractJsonWebTokenClaimsWithAuthToken(jwtConsumer, jsonWebSignature);
				if (null != claims) {
					if(LOGGER.isDebugEnabled()){
						LOGGER.debug("JWT auth header found using {}",claims.toJson());
					}
					
					return createAuthentication(claims);
				}
			} else {
				// This is an exact match against getRequestURI, which leaves out the query string,
				// so listed URIs skip the warning.
				if (!ArrayUtils.contains(anonymousUris, request.getRequestURI())) {
					LOGGER.warn("No JWT found in " + request.getRequestURI());
				}
			}
		} catch (JsonWebKeyException | MalformedClaimException | IllegalArgumentException | InvalidJwtException ex) {
			LOGGER.info("Invalid JWT in " + request.getRequestURI(), jsonWebSignature);
		}

		// StatelessAuthenticationFilter stores this null directly, so the request continues
		// unauthenticated.
		return null;
	}

	private Authentication createAuthentication(JwtClaims claims)
					throws MalformedClaimException, InvalidJwtException {
		JwtAuthentication jwtAuthentication = new JwtAuthentication(claims);
		// Claims that reach this point have already passed the consumer's checks, so the wrapper
		// is marked authenticated directly.
		jwtAuthentication.setAuthenticated(true);
		return jwtAuthentication;
	}

}
