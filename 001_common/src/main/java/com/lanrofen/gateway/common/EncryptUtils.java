/*
 * Encrypts and decrypts strings with one AES key built from the UTF-8 bytes of the key text;
 * encrypt and decrypt both go through run, which wraps every cipher failure in
 * EncryptionException.
 */
package com.lanrofen.gateway.common;

import com.lanrofen.gateway.common.exception.EncryptionException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with a key given as text; cipher text is Base64 on one line.
 */
public class EncryptUtils {

	private static final String ALGORITHM = "AES";

	private final SecretKeySpec key;

	public EncryptUtils(String key) throws EncryptionException {
		// The key length is not checked here: key text whose UTF-8 form is not 16, 24 or 32 bytes
		// fails later, in run, when the cipher is initialised.
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM);
	}

	public String encrypt(String data) throws EncryptionException {
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String data) throws EncryptionException {
		try {
			// Trimming lets cipher text with a trailing newline still decode.
			return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new EncryptionException("not Base64 cipher text", e);
		}
	}

	private byte[] run(int mode, byte[] data) throws EncryptionException {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new EncryptionException("unable to " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + ": " + e.getMessage(), e);
		}
	}
}
