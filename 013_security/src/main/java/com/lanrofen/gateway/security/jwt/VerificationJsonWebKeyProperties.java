package com.lanrofen.gateway.security.jwt;

import java.util.HashMap;
import java.util.Map;

/**
 * Verification public keys by issuer, each as bare base64 text without PEM delimiters.
 */
public class VerificationJsonWebKeyProperties {

    private Map<String, String> keys = new HashMap<>();

    public Map<String, String> getKeys() {
        return keys;
    }

    public void setKeys(Map<String, String> keys) {
        this.keys = keys;
    }
}
