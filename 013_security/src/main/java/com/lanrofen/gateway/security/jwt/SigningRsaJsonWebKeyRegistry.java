/*
 * Resolves one RSA JSON Web Key, holding both public and private halves, for each registered
 * issuer at build time. The Builder collects an RsaKeyTool, a PemEncodedKeyRetriever and issuer
 * names. build() asks the retriever for each issuer's PEM text, decodes it into a key pair, wraps
 * it as a JWK with the shared key ID, and freezes the result in an unmodifiable map. Lookups then
 * only read that map, and an unregistered issuer throws JsonWebKeyException.
 */
package com.lanrofen.gateway.security.jwt;

import com.lanrofen.gateway.security.RsaKeyTool;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwk.PublicJsonWebKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigningRsaJsonWebKeyRegistry implements JsonWebKeyRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(SigningRsaJsonWebKeyRegistry.class);

    private final Map<String, PublicJsonWebKey> jwksByIssuer;

    private SigningRsaJsonWebKeyRegistry(Map<String, PublicJsonWebKey> jwksByIssuer){
        // The wrapper blocks changes through this field, and build() creates a new map each time
        // without keeping it, so the contents stay fixed.
        this.jwksByIssuer = Collections.unmodifiableMap(jwksByIssuer);
    }
    @Override
    public PublicJsonWebKey getKeyFor(String issuer) throws JsonWebKeyException {
        PublicJsonWebKey jwk = jwksByIssuer.get(issuer);
        if (jwk == null){
            throw new JsonWebKeyException("No signing JWK was registered for " + issuer);
        }
        return jwk;
    }

    /**
     * Any failure from retrieval or decoding propagates unchanged; build() wraps it.
     */
    static PublicJsonWebKey createJsonWebKey(String issuer, RsaKeyTool rsaKeyTool, PemEncodedKeyRetriever keyPairRetriever) throws Exception {
        KeyPair keyPair = retrievePublicAndPrivateKeyPair(issuer, rsaKeyTool, keyPairRetriever);
        PublicJsonWebKey jwk = PublicJsonWebKey.Factory.newPublicJwk(keyPair.getPublic());
        // Every issuer's key gets the same key ID, so the kid header does not tell issuers apart.
        jwk.setKeyId(JSON_WEB_KEY_ID);
        jwk.setPrivateKey(keyPair.getPrivate());
        return jwk;
    }

    private static KeyPair retrievePublicAndPrivateKeyPair(String issuer, RsaKeyTool rsaKeyTool, PemEncodedKeyRetriever keyPairRetriever) throws Exception {
        String pemEncodedKeyPair = retrievePemEncodedKey(issuer, keyPairRetriever);
        // A retriever that returns null or blank text, as the file, keystore and properties
        // retrievers do on failure, is turned into IllegalArgumentException here.
        if (StringUtils.isBlank(pemEncodedKeyPair)) {
            String errorMessage = "Could not find PEM-encoded public/private key pair for " + issuer;
            throw new IllegalArgumentException(errorMessage);
        }

        try {
            return rsaKeyTool.keyPairFromPemEncoded(pemEncodedKeyPair);
        } catch (Exception e){
            LOGGER.warn("Unable to decode private key from PEM for " + issuer);
            // Logged with the issuer, then rethrown unchanged, so build() still sees the original
            // cause.
            throw e;
        }
    }

    private static String retrievePemEncodedKey(String issuer, PemEncodedKeyRetriever keyPairRetriever){
        try {
            return keyPairRetriever.retrievePemEncodedKeyFor(issuer);
        } catch (RuntimeException e){
            LOGGER.warn("Unable to retrieve PEM-encoded public/private key pair for " + issuer);
            throw e;
        }
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder {

        private RsaKeyTool rsaKeyTool;
        private PemEncodedKeyRetriever keyPairRetriever;
        private List<String> issuers = new ArrayList<>();


        public Builder withRsaKeyTool(RsaKeyTool rsaKeyTool){
            this.rsaKeyTool = rsaKeyTool;
            return this;
        }
        public Builder withKeyPairRetriever(PemEncodedKeyRetriever keyPairRetriever){
            this.keyPairRetriever = keyPairRetriever;
            return this;
        }
        public Builder register(String issuer){
            // Duplicates are accepted; each occurrence calls the retriever in build(), and the
            // last one written to the map wins.
            this.issuers.add(issuer);
            return this;
        }

        public SigningRsaJsonWebKeyRegistry build() throws JsonWebKeyException {
            if (rsaKeyTool == null) {
                throw new IllegalStateException("RsaKeyTool is required to create signing JWKs");
            }
            if (keyPairRetriever == null) {
                throw new IllegalStateException("PemEncodedKeyPairRetriever is required to create signing JWKs");
            }

            Map<String, PublicJsonWebKey> jwksByIssuer = new HashMap<>();

            // The first issuer whose key cannot be created aborts the whole build, so no partial
            // registry is returned. With no registered issuers the registry is empty and every
            // lookup throws.
            for(String issuer : issuers) {
                try {
                    PublicJsonWebKey jwk = createJsonWebKey(issuer, rsaKeyTool, keyPairRetriever);
                    jwksByIssuer.put(issuer, jwk);
                } catch (Exception e){
                    String errorMessage = "Unable to retrieve signing JWK for " + issuer;
                    LOGGER.warn(errorMessage, e);
                    throw new JsonWebKeyException(errorMessage, e);
                }
            }

            return new SigningRsaJsonWebKeyRegistry(jwksByIssuer);
        }

    }
}
