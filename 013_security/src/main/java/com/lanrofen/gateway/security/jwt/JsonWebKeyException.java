package com.lanrofen.gateway.security.jwt;

/**
 * Checked exception for any issue that prevents creating a JSON Web Key.
 */
public class JsonWebKeyException extends Exception {

    private static final long serialVersionUID = 1L;
    
    /**
     * Lets key loading and signing failures reach callers as one checked type.
     */
    public JsonWebKeyException(String message, Throwable cause){
        super(message, cause);
    }
    
    public JsonWebKeyException(String message){
        super(message);
    }
}
