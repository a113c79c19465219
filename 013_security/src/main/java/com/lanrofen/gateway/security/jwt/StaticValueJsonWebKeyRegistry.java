/*
 * Builds an RSA JSON Web Key for an issuer from hard-coded constants rather than from any key
 * store. getKeyFor fills a JWK parameter map with the key type, a fixed key id and a public
 * exponent, picks the modulus and private exponent by issuer, and lets jose4j's RsaJsonWebKey
 * parse them. Only the exact issuer "Router" gets the router values; every other issuer, including
 * null, gets the API values.
 */
package com.lanrofen.gateway.security.jwt;

import java.util.HashMap;
import java.util.Map;

import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jwk.RsaJsonWebKey;
import org.jose4j.lang.JoseException;

/**
 * Stub implementation returning static JsonWebKey values.
 */
@Deprecated
public class StaticValueJsonWebKeyRegistry implements JsonWebKeyRegistry {

    /**
     * Returns the signing and verification key for the given issuer.
     */
    @Override
    public PublicJsonWebKey getKeyFor(String issuer) throws JsonWebKeyException {
        
        // The map keys follow the JWK member names kty, kid, e, n and d.
        Map<String, Object> parameters = new HashMap<>();

        parameters.put("kty", JSON_WEB_KEY_TYPE);
        parameters.put("kid", "00000000-0000-0000-0000-000000000000");
        parameters.put("e", "AQAB");
        
        parameters.put("n", getModulusFor(issuer));
        // Supplying d makes the result a private key as well as a public one, so it can sign as
        // well as verify.
        parameters.put("d", getPrivateExponentFor(issuer));
        
        try {
            return new RsaJsonWebKey(parameters);
        } catch (JoseException e) {
            // Parsing failures from jose4j are rethrown as the registry's own JsonWebKeyException,
            // naming the issuer.
            throw new JsonWebKeyException("Cannot create static JWK for " + issuer, e);
        }
    }

    static final String JSON_WEB_KEY_TYPE = "RSA";

    private String getModulusFor(String issuer) {
        // equals is called on the literal, so a null issuer takes the else branch instead of
        // throwing.
        if ("Router".equals(issuer)) {
            return TEST_ROUTER_PUBLIC_MODULUS;
        } else {
            return TEST_API_PUBLIC_MODULUS;
        }
    }

    private String getPrivateExponentFor(String issuer) {
        if ("Router".equals(issuer)) {
            return TEST_ROUTER_PRIVATE_EXPONENT;
        } else {
            return TEST_API_PRIVATE_EXPONENT;
        }
    }

    private static final String TEST_ROUTER_PUBLIC_MODULUS = "iZPlFALKFv7MQBk7G97ZWt_AhDq-abuCIckKvwX94kTzmUr5frkl_Dtt9qjkBLXE_zkV4dP_k17cIjtgiViYd8O7arHcyFWYCop8dg9dOveZWa3GyxyV8Eo8gVBemqj3j_KwLSeKQkw56IjlUOk3TlCOIgKylrMsazjdW2OAuxuzkJWr9BqbgYSFG0HoXllCNrTX9_qtk4U_bFOF4Kg9KcptlzJiTLGdLcMKkHgZ-6eYDg-ogIt2Fu7_o5cKBIch5emSkH1Vnkht55J7PZZ8mPF4n7NQI7oNXyH7Ouij5dejDzrLzx4L25hiADKqeLwyKJZo-LYs3hd3AaH8lfYgiQ";
    private static final String TEST_ROUTER_PRIVATE_EXPONENT = "ROUTER_PRIVATE_EXPONENT_PLACEHOLDER";

    private static final String TEST_API_PUBLIC_MODULUS = "qbq4Jjpk4z0o6gdTvk2akcxJb6l2w7TBxtUoTuUNhbPIFZXPVNSNGPLtwSLBwcHr1ai5EAX3zd48KuD3ISGOsP0fBKB6nkWXDc3Ga7XOwMM797ztIGgFu-9NY1lG8fQkbTQNhXzUorW5CPPJdq6VMjski0rexC0ke10d_x_UkgmSyjDCe8F_35mR3P0EBAQS76cwdp0K6J3efFP4p905_KAXutyuXzt4ZScfp38StAWWQxsTSVwdDtdeZHfiSUSzAORlnbhbJ6YksArE5Dn9XFZ6NKpHWTWYNim9Y9YMhLvbBmbjy4jIzoZDjHzwCIh2_B43hyD4gThIJqfjdvI6JQ";
    private static final String TEST_API_PRIVATE_EXPONENT = "API_PRIVATE_EXPONENT_PLACEHOLDER";
}
