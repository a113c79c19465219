/*
 * Loads a KeyStore from disk using a type, location and encrypted password, all set through
 * setters before load is called. load opens the file chosen by determineFilePath, creates a
 * keystore of the configured type, decrypts the password through EncryptUtils and fills the
 * keystore. It wraps every failure in a KeyStoreException.
 */
package com.lanrofen.gateway.security.jwt;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.exception.EncryptionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.apache.commons.lang3.StringUtils;

public class KeystoreLoader {

	private String type;
	private String path;
	private String filename;
	private String password;

	private EncryptUtils encryptUtils;

	public KeystoreLoader(EncryptUtils encryptUtils) {
		this.encryptUtils = encryptUtils;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Decrypts on each call, and the plaintext is never kept in a field.
	 */
	public char[] getDecryptedPasswordChars() throws EncryptionException {
		String decryptedPassword = encryptUtils.decrypt(password);
		return decryptedPassword.toCharArray();
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public KeyStore load() throws KeyStoreException {
		FileInputStream is = null;
		try {
			is = new FileInputStream(determineFilePath());
			KeyStore keystore = KeyStore.getInstance(type);
			keystore.load(is, getDecryptedPasswordChars());
			return keystore;
		} catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException
				| EncryptionException e) {
			throw new KeyStoreException("Unable to load the configured keystore", e);
		} finally {
			// The stream is closed in finally so it is released whether loading succeeded or
			// threw, and close errors are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	private String determineFilePath() {
		if (StringUtils.isBlank(filename)) {
			// Only path is given.
			return path;
		}

		// A trailing "jwk-keystore.p12" is cut from path, or path is kept whole if that name is
		// absent, and filename is appended after a separator; for example, path "/keys" with
		// filename "a.p12" gives "/keys/a.p12" on Unix.
		String pathDirectory = StringUtils.substringBeforeLast(path, "jwk-keystore.p12");
		return pathDirectory + File.separator + filename;
	}
}
