package com.lanrofen.gateway.security.jwt;

import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.lang.JoseException;

/**
 * JSON Web Signatures are a way to verify that the contents of a request haven't
 * been tampered with during transit.
 */
public class JsonWebSignatureUtils {

	private static final String DEFAULT_ALGORITHM = "RS256";

	private JsonWebSignatureUtils() {
	}

	/**
	 * Creates a dotted String for your claim, signed using a JSON Web Key, that
	 * uses the RSASSA-PKCS-v1_5 algorithm with the SHA-256 hash algorithm.
	 * 
	 * @param payload
	 *            A JSON String representing your JWT claim
	 * @param jsonWebKey
	 *            A PublicJsonWebKey from the registry
	 * @return A dotted-String compact serialization of the signature
	 * @throws JoseException
	 */
	public static String sign(String payload, PublicJsonWebKey jsonWebKey) throws JoseException {
		JsonWebSignature jws = new JsonWebSignature();
		jws.setPayload(payload);
		// Signing uses the private half, so the key must carry one.
		jws.setKey(jsonWebKey.getPrivateKey());

		// The key ID goes into the "kid" header, and the algorithm into "alg".
		jws.setKeyIdHeaderValue(jsonWebKey.getKeyId());
		jws.setAlgorithmHeaderValue(DEFAULT_ALGORITHM);

		return jws.getCompactSerialization();
	}
	

	/**
	 * Returns the payload only when the signature checks out against the key's public half, and
	 * null otherwise. A malformed serialization throws JoseException instead.
	 */
	public static String verify(String compactSerialization, PublicJsonWebKey jsonWebKey) throws JoseException {
		JsonWebSignature jws = new JsonWebSignature();
		jws.setAlgorithmHeaderValue(DEFAULT_ALGORITHM);
		jws.setCompactSerialization(compactSerialization);
		jws.setKey(jsonWebKey.getPublicKey());

		boolean signatureVerified = jws.verifySignature();
		return signatureVerified ? jws.getPayload() : null;
	}

}
