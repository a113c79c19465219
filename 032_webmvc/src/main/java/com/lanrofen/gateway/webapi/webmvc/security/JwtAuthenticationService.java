/*
 * Authenticates each HTTP request from a signed JSON Web Token carried in a request header.
 * authenticate reads the issuer from the token, fetches that issuer's verifying key, builds a
 * consumer and extracts the claims, all through the shared JsonWebTokenProcessor. It then wraps
 * the claims in an authenticated JwtAuthentication. A missing, unverifiable or malformed token
 * gives null rather than an exception, so callers must treat null as unauthenticated.
 */
package com.lanrofen.gateway.webapi.webmvc.security;

import com.lanrofen.gateway.security.jwt.JsonWebKeyException;
import com.lanrofen.gateway.security.jwt.JsonWebTokenProcessor;
import com.lanrofen.gateway.security.jwt.JwtAuthentication;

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

/**
 * Responsible for reading the Json Web Token out of the incoming HTTP request, verifying that it is
 * valid, and creating the JwtAuthentication object for the request.
 */
public class JwtAuthenticationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(JwtAuthenticationService.class);

    private JsonWebTokenProcessor jsonWebTokenProcessor;

    /**
     * Request URIs for which a missing token is expected. They only silence the warning and never
     * skip verification of a token that is present. They are matched by exact equality against
     * getRequestURI, so a trailing slash or a different context path does not match.
     */
    private String[] anonymousUris;


    public JwtAuthenticationService(JsonWebTokenProcessor jsonWebTokenProcessor, String... anonymousUris) {
        this.jsonWebTokenProcessor = jsonWebTokenProcessor;
        this.anonymousUris = anonymousUris;
    }

    public Authentication authenticate(HttpServletRequest request) {
        Authentication authentication = null;
        String jsonWebSignature = request.getHeader("X-Charter-Auth");
        try {
            // The issuer is read from the token before any key is chosen, so which verifying key
            // is used depends on that value.
            if (StringUtils.isNotBlank(jsonWebSignature)) {
                // get the issuer from the JWS
                String issuer = jsonWebTokenProcessor.getIssuerFromJsonWebSignature(jsonWebSignature);
                // get the JWK for the specified issuer
                PublicJsonWebKey jsonWebKey = jsonWebTokenProcessor.getVerifyingJsonWebKeyFor(issuer);
                // create a consumer with the specified verifying key
                JwtConsumer jwtConsumer = jsonWebTokenProcessor.createJsonWebTokenConsumer(issuer, "Api", jsonWebKey);
                // extract the claims from the JWS
                JwtClaims claims = jsonWebTokenProcessor.extractJsonWebTokenClaimsWithAuthToken(jwtConsumer, jsonWebSignature);
                if (claims != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("JWT auth header found using {}", claims.toJson());
                    }
                    authentication = createAuthentication(claims);
                }
            } else if (!ArrayUtils.contains(anonymousUris, request.getRequestURI())) {
                LOGGER.warn("No JWT found in " + request.getRequestURI());
            }
        } catch (JsonWebKeyException | MalformedClaimException | IllegalArgumentException | InvalidJwtException e) {
            // Exceptions from key lookup, claim parsing and token validation all end here and
            // leave authentication null, so the request goes on without an identity instead of
            // failing.
            LOGGER.info("Invalid JWT in " + request.getRequestURI(), jsonWebSignature);
        }
        return authentication;
    }

    /**
     * The declared exceptions can only come from building JwtAuthentication from the claims, and
     * they reach the catch block in authenticate.
     */
    private Authentication createAuthentication(JwtClaims claims) throws MalformedClaimException, InvalidJwtException {
        JwtAuthentication jwtAuthentication = new JwtAuthentication(claims);
        jwtAuthentication.setAuthenticated(true);
        return jwtAuthentication;
    }

}
