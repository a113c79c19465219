package com.lanrofen.gateway.webapi.security;

import com.lanrofen.gateway.security.RsaKeyTool;
import com.lanrofen.gateway.security.jwt.JsonWebKeyRegistry;
import com.lanrofen.gateway.security.jwt.JsonWebTokenFactory;
import com.lanrofen.gateway.security.jwt.KeystoreLoader;
import com.lanrofen.gateway.security.jwt.KeystorePemEncodedKeyRetriever;
import com.lanrofen.gateway.security.jwt.SigningRsaJsonWebKeyRegistry;
import com.lanrofen.gateway.webapi.WebApiApplicationInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.lang.JoseException;

/**
 * Wires the RSA signing key registry and the header factory that signs outbound tokens with it.
 */
public class SecurityComponentFactory {

    public JsonWebKeyRegistry createSigningJsonWebKeyRegistry(KeystoreLoader keystoreLoader) {
        // One RsaKeyTool instance is shared by the key retriever and the registry.
        RsaKeyTool rsaKeyTool = new RsaKeyTool();
        KeystorePemEncodedKeyRetriever keyPairRetriever = new KeystorePemEncodedKeyRetriever(rsaKeyTool, keystoreLoader);
        return new SigningRsaJsonWebKeyRegistry(rsaKeyTool, keyPairRetriever);
    }

    public WebApiHeaderFactory createWebApiHeaderFactory(WebApiApplicationInfo webApiApplicationInfo, KeystoreLoader keystoreLoader) throws JoseException {
        JsonWebKeyRegistry jsonWebKeyRegistry = createSigningJsonWebKeyRegistry(keystoreLoader);
        JsonWebTokenFactory jsonWebTokenFactory = new JsonWebTokenFactory(jsonWebKeyRegistry);
        // Each call builds its own registry, token factory and default-configured ObjectMapper.
        return createWebApiHeaderFactory(webApiApplicationInfo, jsonWebTokenFactory, new ObjectMapper());
    }

    public WebApiHeaderFactory createWebApiHeaderFactory(WebApiApplicationInfo webApiApplicationInfo,
                                                         JsonWebTokenFactory jsonWebTokenFactory,
                                                         ObjectMapper objectMapper) throws JoseException {
        String applicationName = webApiApplicationInfo.getApi().getName();
        // The signing key is resolved once here by application name and reused for every token the
        // returned factory signs.
        PublicJsonWebKey signingJsonWebKey = jsonWebTokenFactory.getSigningJsonWebKeyFor(applicationName);
        return new WebApiHeaderFactory(applicationName, jsonWebTokenFactory, signingJsonWebKey, objectMapper);
    }
}
