/*
 * Shared base for the token factory and processor. It holds the header names and the issuer,
 * audience and claim-value constants that both sides use, along with the key registry that
 * subclasses query per issuer. It also has a null check that turns a missing argument into an
 * IllegalArgumentException.
 */
package com.lanrofen.gateway.security.jwt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractJsonWebTokenHandler {

    /**
     * Request header that JsonWebTokenProcessor.extractJsonWebSignatureFromHeader reads to find
     * the compact token.
     */
    public static final String JWT_HTTP_HEADER = "X-Charter-Auth";

    // Token metadata
    public static final String ROUTER_ISSUER = "Router";
    public static final String API_AUDIENCE = "Api";
    public static final String GATEWAY_AUDIENCE = "Gateway";
    public static final String ROUTER_AUDIENCE = "Router";

    //Oracle token header
    public static final String OKA_JWT_HTTP_HEADER = "X-Charter-Oka-Auth";

    //Oracle token metadata
    public static final String OKA_ISSUER = "https://identity.oraclecloud.com/";
    public static final List<String> OKA_AUDIENCE = new ArrayList<>(Arrays.asList(
                "/km/api/latest/",
                "/srt/api/latest/",
                "/utility/api/latest/"));

    //Oracle token content
    public static final String OKA_TOKEN_TYPE_KEY = "tok_type";
    public static final String OKA_TOKEN_TYPE_VALUE = "AT";
    public static final String OKA_USER_TYPE_KEY = "user_type";
    public static final String OKA_USER_TYPE_VALUE = "CONTACT";


    /**
     * Set once by the constructor; subclasses call getKeyFor on it with an issuer to get signing
     * or verifying keys.
     */
    protected JsonWebKeyRegistry jsonWebKeyRegistry;

    public AbstractJsonWebTokenHandler(JsonWebKeyRegistry jsonWebKeyRegistry) {
        this.jsonWebKeyRegistry = jsonWebKeyRegistry;
    }

    /**
     * Rejects only null; empty or blank strings pass through unchanged.
     */
    protected void verifyArgumentValueExists(Object argumentValue, String illegalArgumentExceptionMessage){
        if (argumentValue == null){
            throw new IllegalArgumentException(illegalArgumentExceptionMessage);
        }
    }

}
