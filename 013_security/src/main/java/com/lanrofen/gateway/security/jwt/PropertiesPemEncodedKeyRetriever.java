/*
 * Builds PEM text for an issuer from a bare base64 public key held in
 * VerificationJsonWebKeyProperties, keyed by issuer name.
 */
package com.lanrofen.gateway.security.jwt;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesPemEncodedKeyRetriever implements PemEncodedKeyRetriever {

    private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesPemEncodedKeyRetriever.class);

    private Map<String, String> verificationPublicKeys;

    public PropertiesPemEncodedKeyRetriever(VerificationJsonWebKeyProperties properties){
        // The map is fetched once here, and every lookup uses this reference for the life of the
        // object.
        this.verificationPublicKeys = properties.getKeys();
    }

    @Override
    public String retrievePemEncodedKeyFor(String issuer) {
        String base64EncodedKey = this.verificationPublicKeys.get(issuer);
        // Blank or missing entries are logged and return null; any other value is wrapped between
        // RSA PUBLIC KEY delimiter lines.
        if (StringUtils.isNotBlank(base64EncodedKey)) {
            return wrapWithBeginAndEndDelimiters(base64EncodedKey);
        } else {
            LOGGER.warn("No value exists in the VerificationJsonWebKeyProperties keys map for issuer: " + issuer);
            return null;
        }
    }

    private String wrapWithBeginAndEndDelimiters(String base64EncodedKey){
        return "-----BEGIN RSA PUBLIC KEY-----" + System.lineSeparator() +
               base64EncodedKey + System.lineSeparator() +
               "-----END RSA PUBLIC KEY-----";
    }

}
