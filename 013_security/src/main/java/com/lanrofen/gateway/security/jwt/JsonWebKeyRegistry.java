package com.lanrofen.gateway.security.jwt;

import org.jose4j.jwk.PublicJsonWebKey;

/**
 * Provides a JSON Web Key to verify a JSON Web Signature.
 */
public interface JsonWebKeyRegistry {

    /** 
     * A prototypical ID assigned to JSON Web Keys.
     */
    public static final String JSON_WEB_KEY_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Keys are found by issuer name, not by key ID.
     */
    public PublicJsonWebKey getKeyFor(String issuer) throws JsonWebKeyException;

}
