/*
 * Verifies incoming tokens. The expected flow reads the compact token from the request header and
 * peeks at its issuer without checking the signature. It then fetches that issuer's key from the
 * registry, builds a consumer bound to issuer, audience and key, and runs the token through it to
 * get claims. Failures while parsing or validating the token are logged and come back as null,
 * while null arguments throw IllegalArgumentException.
 */
package com.lanrofen.gateway.security.jwt;

import java.time.Duration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonWebTokenProcessor extends AbstractJsonWebTokenHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(JsonWebTokenProcessor.class);

    /**
     * Read once from JwtClaimsProperties at construction, so a later setMaximumExpiration on that
     * properties object is not seen here.
     */
    private Duration maximumClaimsExpiration;

    public JsonWebTokenProcessor(JsonWebKeyRegistry jsonWebKeyRegistry, JwtClaimsProperties jwtClaimsProperties) {
        super(jsonWebKeyRegistry);
        this.maximumClaimsExpiration = jwtClaimsProperties.getMaximumExpiration();
    }

    /**
     * Returns the token carried in the X-Charter-Auth header, or null when the header is absent.
     */
    public String extractJsonWebSignatureFromHeader(HttpServletRequest request) {
        return request.getHeader(JWT_HTTP_HEADER);
    }

    /**
     * Only a null issuer is rejected here; everything else is left to the registry.
     */
    public PublicJsonWebKey getVerifyingJsonWebKeyFor(String issuer) throws JsonWebKeyException {
        verifyArgumentValueExists(issuer, "Missing issuer");
        return jsonWebKeyRegistry.getKeyFor(issuer);
    }

    /**
     * Parses the JWT Claims, without validating them, to retrieve the issuer.
     */
    public String getIssuerFromJsonWebSignature(String jsonWebSignature) {
        verifyArgumentValueExists(jsonWebSignature, "Missing JSON Web Signature");
        // A throwaway consumer with all validators and signature checking turned off, so even an
        // expired or wrongly signed token still yields its iss claim.
        JwtConsumer nonValidatingJwtConsumer = new JwtConsumerBuilder().setSkipAllValidators()
                                                                       .setSkipSignatureVerification()
                                                                       .build();
        try {
            JwtClaims unvalidatedClaims = nonValidatingJwtConsumer.processToClaims(jsonWebSignature);
            return unvalidatedClaims.getIssuer();
        } catch (InvalidJwtException e) {
            LOGGER.warn("Invalid JWT", e);
        } catch (MalformedClaimException e) {
            LOGGER.warn("Invalid issuer", e);
        }
        // Parsing failures end here; a token with no iss claim also yields null, through
        // getIssuer.
        return null;
    }

    public JwtConsumer createJsonWebTokenConsumer(String issuer, String audience,
                                                  PublicJsonWebKey verificationJsonWebKey) {
        verifyArgumentValueExists(issuer, "Missing issuer");
        verifyArgumentValueExists(audience, "Missing audience");
        verifyArgumentValueExists(verificationJsonWebKey, "Missing JSON Web Key");
        // The consumer requires exp and sub, matches iss and aud, verifies with the given key and
        // allows 30 seconds of clock skew. The maximum future validity is the configured maximum
        // in whole minutes, truncated: the default 12 hours gives 720, and 90 seconds would give
        // 1.
        return new JwtConsumerBuilder().setRequireExpirationTime()
                                       .setMaxFutureValidityInMinutes((int) maximumClaimsExpiration.toMinutes())
                                       .setAllowedClockSkewInSeconds(30)
                                       .setRequireSubject()
                                       .setExpectedIssuer(issuer)
                                       .setExpectedAudience(audience)
                                       .setVerificationKey(verificationJsonWebKey.getKey()).build();
    }

    public JwtClaims extractJsonWebTokenClaimsWithAuthToken(JwtConsumer jwtConsumer, String jsonWebSignature) {

        verifyArgumentValueExists(jwtConsumer, "Missing JwtConsumer");
        verifyArgumentValueExists(jsonWebSignature, "Missing JSON Web Signature");

        try {
            JwtClaims jwtClaims = jwtConsumer.processToClaims(jsonWebSignature);
            // A token that passes the consumer is still refused here when its sub claim is empty.
            if (jwtClaims != null && StringUtils.isNotEmpty(jwtClaims.getSubject())) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("JWT verification succeeded");
                }
                return jwtClaims;
            } else {
                LOGGER.warn("Invalid JWT - could not be processed or 'sub' claim was empty");
            }
        } catch (InvalidJwtException ije) {
            LOGGER.warn("Invalid JWT - could not be processed", ije);
        } catch (MalformedClaimException mce) {
            LOGGER.warn("Invalid JWT - 'sub' claim could not be parsed", mce);
        }
        // Every rejection path reaches this line, so a null result means the token was rejected.
        return null;
    }
}
