package com.lanrofen.gateway.security;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts RSA keys to and from PEM text. Public keys are X.509 encoded and private keys PKCS#8
 * encoded; a key pair is the public block followed by the private block.
 */
public class RsaKeyTool {

	private static final String ALGORITHM = "RSA";

	/**
	 * Any block label is accepted, so "RSA PUBLIC KEY" also reads as an X.509 public key. A label
	 * holding "PRIVATE" marks the private key.
	 */
	private static final Pattern PEM_BLOCK = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----",
			Pattern.DOTALL);

	public String pemEncodeKeyPair(KeyPair keyPair) {
		return pemEncode("PUBLIC KEY", keyPair.getPublic().getEncoded())
				+ pemEncode("PRIVATE KEY", keyPair.getPrivate().getEncoded());
	}

	public KeyPair keyPairFromPemEncoded(String pemEncodedKeyPair) throws GeneralSecurityException {
		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		return new KeyPair(keyFactory.generatePublic(new X509EncodedKeySpec(decodeBlock(pemEncodedKeyPair, false))),
				keyFactory.generatePrivate(new PKCS8EncodedKeySpec(decodeBlock(pemEncodedKeyPair, true))));
	}

	public PublicKey publicKeyFromPemEncoded(String pemEncodedPublicKey) throws GeneralSecurityException {
		return KeyFactory.getInstance(ALGORITHM)
				.generatePublic(new X509EncodedKeySpec(decodeBlock(pemEncodedPublicKey, false)));
	}

	private String pemEncode(String label, byte[] encodedKey) {
		String lineSeparator = System.lineSeparator();
		return "-----BEGIN " + label + "-----" + lineSeparator
				+ Base64.getMimeEncoder(64, lineSeparator.getBytes()).encodeToString(encodedKey) + lineSeparator
				+ "-----END " + label + "-----" + lineSeparator;
	}

	/**
	 * Returns the bytes of the first block that is (or is not) a private key. The MIME decoder
	 * skips the line breaks inside the block.
	 */
	private byte[] decodeBlock(String pemEncoded, boolean privateKey) throws InvalidKeySpecException {
		Matcher matcher = PEM_BLOCK.matcher(pemEncoded);
		while (matcher.find()) {
			if (matcher.group(1).contains("PRIVATE") == privateKey) {
				return Base64.getMimeDecoder().decode(matcher.group(2));
			}
		}
		throw new InvalidKeySpecException("No PEM-encoded " + (privateKey ? "private" : "public") + " key found");
	}
}
