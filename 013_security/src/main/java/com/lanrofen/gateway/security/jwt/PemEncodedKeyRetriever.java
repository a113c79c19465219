/*
 * Turns an issuer name into PEM-encoded key text, or null.
 */
package com.lanrofen.gateway.security.jwt;

public interface PemEncodedKeyRetriever {

    public String retrievePemEncodedKeyFor(String issuer);

}
