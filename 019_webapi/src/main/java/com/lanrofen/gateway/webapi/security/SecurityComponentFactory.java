/*
 * Builds the signing side of outgoing request security: a key registry loaded from a keystore, a
 * token factory over it, and a header factory bound to the application's signing key. The
 * two-argument createWebApiHeaderFactory chains these steps and registers the application name as
 * issuer. The other overload then asks the token factory for the key under that same name, so the
 * two names must agree. An adapter lets the configured file-based loader stand in where the key
 * retriever expects a different loader type.
 */
package com.lanrofen.gateway.webapi.security;

import com.lanrofen.gateway.common.exception.EncryptionException;
import com.lanrofen.gateway.security.RsaKeyTool;
import com.lanrofen.gateway.security.jwt.JsonWebKeyException;
import com.lanrofen.gateway.security.jwt.JsonWebKeyRegistry;
import com.lanrofen.gateway.security.jwt.JsonWebTokenFactory;
import com.lanrofen.gateway.security.jwt.KeystoreLoader;
import com.lanrofen.gateway.security.jwt.KeystorePemEncodedKeyRetriever;
import com.lanrofen.gateway.security.jwt.SigningRsaJsonWebKeyRegistry;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.KeyStore;
import java.security.KeyStoreException;

import org.jose4j.jwk.PublicJsonWebKey;

public class SecurityComponentFactory {

    /**
     * The registry holds the signing key of the one issuer given, read from the keystore under that
     * alias.
     */
    public JsonWebKeyRegistry createSigningJsonWebKeyRegistry(KeystoreLoader keystoreLoader, String issuer) throws JsonWebKeyException {
        // One RsaKeyTool instance is shared by the key retriever and the registry builder.
        RsaKeyTool rsaKeyTool = new RsaKeyTool();
        KeystorePemEncodedKeyRetriever keyPairRetriever = new KeystorePemEncodedKeyRetriever(rsaKeyTool, asResourceKeystoreLoader(keystoreLoader));
        return SigningRsaJsonWebKeyRegistry.builder().withRsaKeyTool(rsaKeyTool).withKeyPairRetriever(keyPairRetriever).register(issuer).build();
    }

    /**
     * The key pair retriever takes 013's resource-based loader; this one hands it the keystore and
     * the decrypted password of the configured file-based loader.
     */
    private com.lanrofen.gateway.security.KeystoreLoader asResourceKeystoreLoader(KeystoreLoader keystoreLoader) {
        // The overrides do not use the null constructor arguments; both calls delegate to the
        // wrapped loader.
        return new com.lanrofen.gateway.security.KeystoreLoader(null, null) {
            @Override
            public KeyStore load() throws KeyStoreException {
                return keystoreLoader.load();
            }

            @Override
            public char[] getDecryptedPasswordChars() {
                try {
                    return keystoreLoader.getDecryptedPasswordChars();
                } catch (EncryptionException e) {
                    // The override cannot throw the checked EncryptionException, so it is rethrown
                    // unchecked with the cause kept.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public WebApiHeaderFactory createWebApiHeaderFactory(WebApiApplicationInfo webApiApplicationInfo, KeystoreLoader keystoreLoader) throws JsonWebKeyException {
        JsonWebKeyRegistry jsonWebKeyRegistry = createSigningJsonWebKeyRegistry(keystoreLoader, webApiApplicationInfo.getApi().getName());
        JsonWebTokenFactory jsonWebTokenFactory = new JsonWebTokenFactory(jsonWebKeyRegistry);
        // A new ObjectMapper with default settings marshals transactions into headers.
        return createWebApiHeaderFactory(webApiApplicationInfo, jsonWebTokenFactory, new ObjectMapper());
    }

    public WebApiHeaderFactory createWebApiHeaderFactory(WebApiApplicationInfo webApiApplicationInfo,
                                                         JsonWebTokenFactory jsonWebTokenFactory,
                                                         ObjectMapper objectMapper) throws JsonWebKeyException {
        String applicationName = webApiApplicationInfo.getApi().getName();
        // The signing key is looked up once here and kept by the header factory for every token it
        // signs.
        PublicJsonWebKey signingJsonWebKey = jsonWebTokenFactory.getSigningJsonWebKeyFor(applicationName);
        return new WebApiHeaderFactory(applicationName, jsonWebTokenFactory, signingJsonWebKey, objectMapper);
    }
}
