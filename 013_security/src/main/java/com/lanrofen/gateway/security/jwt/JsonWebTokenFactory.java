/*
 * Issues signed tokens. A caller gets the issuer's key from the registry or generates a fresh RSA
 * key, builds claims with issuer, audience, subject and timing, then signs the claims JSON into a
 * compact string. The methods share no state beyond the inherited registry, so the caller drives
 * the order: get a key, create claims, create the signature.
 */
package com.lanrofen.gateway.security.jwt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.jwk.RsaJwkGenerator;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

public class JsonWebTokenFactory extends AbstractJsonWebTokenHandler {

    /**
     * Applied when createJsonWebTokenClaims receives a null expiration time.
     */
    private static final Duration DEFAULT_EXPIRATION_TIME = Duration.ofMinutes(10);

    public JsonWebTokenFactory(JsonWebKeyRegistry jsonWebKeyRegistry) {
        super(jsonWebKeyRegistry);
    }

    public PublicJsonWebKey createSigningJsonWebKey() throws JsonWebKeyException {
        try {
            // A fresh 2048-bit RSA key pair; it is not added to the registry, so
            // getSigningJsonWebKeyFor will not return it.
            RsaJsonWebKey rsaJsonWebKey = RsaJwkGenerator.generateJwk(2048);
            rsaJsonWebKey.setKeyId(JsonWebKeyRegistry.JSON_WEB_KEY_ID);
            return rsaJsonWebKey;
        } catch (JoseException e) {
            throw new JsonWebKeyException("Cannot generate signing JWK", e);
        }
    }

    public PublicJsonWebKey getSigningJsonWebKeyFor(String issuer) throws JsonWebKeyException {
        verifyArgumentValueExists(issuer, "Missing issuer");
        return jsonWebKeyRegistry.getKeyFor(issuer);
    }

    public JwtClaims createJsonWebTokenClaims(String issuer, String audience, Duration expirationTime, String userId) {
        // Wraps the single audience in a one-element list and delegates to the list overload.
        return createJsonWebTokenClaims(issuer, new ArrayList<String>(Arrays.asList(audience)), expirationTime, userId);
    }

    public JwtClaims createJsonWebTokenClaims(String issuer, List<String> audience, Duration expirationTime,
                                              String userId) {

        verifyArgumentValueExists(issuer, "Claims must have an issuer");
        verifyArgumentValueExists(audience, "Claims must have an audience");
        // A null expiration becomes ten minutes; any other value, e.g. 90 seconds, is later
        // converted to 90000 / 60000 = 1.5 minutes.
        if (expirationTime == null) {
            expirationTime = DEFAULT_EXPIRATION_TIME;
        }
        verifyArgumentValueExists(userId, "Claims must have a subject");


        JwtClaims claims = new JwtClaims();
        claims.setIssuer(issuer);
        claims.setAudience(audience);
        // The duration is passed as fractional minutes, so sub-minute parts are kept.
        claims.setExpirationTimeMinutesInTheFuture(expirationTime.toMillis() / 60000f);
        claims.setGeneratedJwtId();
        claims.setIssuedAtToNow();
        // Not-before is set two minutes before now, so a consumer whose clock runs slightly behind
        // still accepts the token at once.
        claims.setNotBeforeMinutesInThePast(2);
        claims.setSubject(userId);

        return claims;
    }

    public String createJsonWebSignature(PublicJsonWebKey jsonWebKey, JwtClaims claims) throws JsonWebKeyException {
        verifyArgumentValueExists(jsonWebKey, "Missing JSON Web Key");
        verifyArgumentValueExists(claims, "Missing JSON Web Token Claims");

        try {
            // The claims are serialized to JSON and signed with the key's private half; a
            // JoseException is rewrapped as the checked JsonWebKeyException.
            return JsonWebSignatureUtils.sign(claims.toJson(), jsonWebKey);
        } catch (JoseException e) {
            throw new JsonWebKeyException("Unable to sign claims using the signing key", e);
        }
    }

}
