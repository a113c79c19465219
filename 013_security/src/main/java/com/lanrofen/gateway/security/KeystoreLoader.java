/*
 * Opens the keystore named by KeystoreProperties. The location is resolved by the ResourceLoader,
 * the store is created for the configured type, and it is loaded with the password from
 * getDecryptedPasswordChars.
 */
package com.lanrofen.gateway.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.springframework.core.io.ResourceLoader;

/**
 * Loads the keystore described by {@link KeystoreProperties} through the Spring ResourceLoader.
 */
public class KeystoreLoader {

	private KeystoreProperties properties;
	private ResourceLoader resourceLoader;

	public KeystoreLoader(KeystoreProperties properties, ResourceLoader resourceLoader) {
		this.properties = properties;
		this.resourceLoader = resourceLoader;
	}

	/**
	 * Unlike jwt.KeystoreLoader, the configured password is plain text and is returned unchanged.
	 */
	public char[] getDecryptedPasswordChars() {
		return properties.getPassword().toCharArray();
	}

	public KeyStore load() throws KeyStoreException {
		// try-with-resources closes the stream whether or not loading succeeds.
		try (InputStream is = resourceLoader.getResource(properties.getLocation()).getInputStream()) {
			KeyStore keystore = KeyStore.getInstance(properties.getType());
			keystore.load(is, getDecryptedPasswordChars());
			return keystore;
		} catch (NoSuchAlgorithmException | CertificateException | IOException e) {
			// Read, format and certificate failures become one KeyStoreException naming the
			// location; a KeyStoreException from getInstance for an unknown type passes through
			// unwrapped.
			throw new KeyStoreException("Unable to load the keystore at " + properties.getLocation(), e);
		}
	}
}
