/*
 * Supplies an issuer's key pair as PEM text from a keystore. The issuer name is used as the entry
 * alias, the private key is paired with its certificate's public key, and RsaKeyTool encodes that
 * pair. keystoreLoader.load() is called on every lookup.
 */
package com.lanrofen.gateway.security.jwt;

import com.lanrofen.gateway.security.KeystoreLoader;
import com.lanrofen.gateway.security.RsaKeyTool;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeystorePemEncodedKeyRetriever implements PemEncodedKeyRetriever {

    private static final Logger LOGGER = LoggerFactory.getLogger(KeystorePemEncodedKeyRetriever.class);

    private RsaKeyTool rsaKeyTool;
    private KeystoreLoader keystoreLoader;

    public KeystorePemEncodedKeyRetriever(RsaKeyTool rsaKeyTool, KeystoreLoader keystoreLoader){
        this.rsaKeyTool = rsaKeyTool;
        this.keystoreLoader = keystoreLoader;
    }

    @Override
    public String retrievePemEncodedKeyFor(String issuer) {
        try {
            KeyStore keystore = keystoreLoader.load();
            Key key = keystore.getKey(issuer, keystoreLoader.getDecryptedPasswordChars());
            // An alias with no entry, or one holding no PrivateKey, fails this test and yields
            // null.
            if (!(key instanceof PrivateKey)) {
                return null;
            }
            Certificate certificate = keystore.getCertificate(issuer);
            PublicKey publicKey = certificate.getPublicKey();
            KeyPair keyPair = new KeyPair(publicKey, (PrivateKey)key);
            // The public half comes from the alias's certificate, so the encoded text carries both
            // halves of the pair.
            return rsaKeyTool.pemEncodeKeyPair(keyPair);
        } catch (UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException e) {
            // Keystore errors are logged and turned into a null result instead of being thrown.
            LOGGER.warn("Unable to retrieve key for " + issuer + " from keystore", e);
        }
        return null;
    }

}
