/*
 * Builds a fixed map from each registered issuer to a verifying RSA JSON Web Key, then answers
 * lookups from it. The builder needs an RSA key tool and a PEM key retriever. For each issuer,
 * build gets PEM text from the retriever, decodes it with the key tool into a public key and wraps
 * that as a jose4j public JWK. A failure for any one issuer aborts the whole build with a
 * JsonWebKeyException, so no partial registry is returned.
 */
package com.lanrofen.gateway.security.jwt;

import com.lanrofen.gateway.security.RsaKeyTool;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.jwk.PublicJsonWebKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyingRsaJsonWebKeyRegistry implements JsonWebKeyRegistry {

	private static final Logger LOGGER = LoggerFactory.getLogger(VerifyingRsaJsonWebKeyRegistry.class);

	private final Map<String, PublicJsonWebKey> jwksByIssuer;

	private VerifyingRsaJsonWebKeyRegistry(Map<String, PublicJsonWebKey> jwksByIssuer) {
		// Make the map immutable
		this.jwksByIssuer = Collections.unmodifiableMap(jwksByIssuer);
	}

	@Override
	public PublicJsonWebKey getKeyFor(String issuer) throws JsonWebKeyException {
		// A null value stored for an issuer is reported the same way as an issuer that was never
		// registered.
		PublicJsonWebKey jwk = this.jwksByIssuer.get(issuer);
		if (jwk == null) {
			throw new JsonWebKeyException("No verifying JWK was registered for " + issuer);
		}
		return jwk;
	}

	/*----- Static methods for working with JWKs -----*/

	static PublicJsonWebKey createJsonWebKey(String issuer, RsaKeyTool rsaKeyTool,
			PemEncodedKeyRetriever publicKeyRetriever) throws Exception {
		PublicKey publicKey = retrievePublicKeyFor(issuer, rsaKeyTool, publicKeyRetriever);
		// This is reached only when the key tool returns null for non-blank PEM text; build then
		// stores null, which getKeyFor later reports as unregistered.
		if (publicKey == null) {
			return null;
		} else {
			PublicJsonWebKey jwk = PublicJsonWebKey.Factory.newPublicJwk(publicKey);
			// Every key gets the same fixed key ID
			jwk.setKeyId("00000000-0000-0000-0000-000000000000");
			return jwk;
		}
	}

	private static PublicKey retrievePublicKeyFor(String issuer, RsaKeyTool rsaKeyTool,
			PemEncodedKeyRetriever publicKeyRetriever) throws Exception {
		String pemEncodedPublicKey = retrievePemEncodedKey(issuer, publicKeyRetriever);
		// Blank covers null, empty and whitespace-only text from the retriever.
		if (StringUtils.isBlank(pemEncodedPublicKey)) {
			String errorMessage = "Could not find PEM-encoded public key for " + issuer;
			throw new IllegalArgumentException(errorMessage);
		} else {
			try {
				return rsaKeyTool.publicKeyFromPemEncoded(pemEncodedPublicKey);
			} catch (Exception e) {
				LOGGER.warn("Unable to decode public key from PEM for " + issuer);
				// Logs only the issuer and rethrows the original exception unchanged; build wraps
				// it with the cause.
				throw e;
			}
		}
	}

	private static String retrievePemEncodedKey(String issuer, PemEncodedKeyRetriever publicKeyRetriever) {
		try {
			return publicKeyRetriever.retrievePemEncodedKeyFor(issuer);
		} catch (RuntimeException e) {
			// Only runtime exceptions can come from the retriever, so they are logged with the
			// issuer and passed on as is.
			LOGGER.warn("Unable to retrieve PEM-encoded public key for " + issuer);
			throw e;
		}
	}

	/*----- Builder for creating new instances of VerifyingRsaJsonWebKeyRegistry -----*/

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private RsaKeyTool rsaKeyTool;
		private PemEncodedKeyRetriever publicKeyRetriever;
		/**
		 * Kept as a list, so duplicates stay; build fetches a duplicate issuer again, and the
		 * later key overwrites the earlier one in the map.
		 */
		private List<String> issuers = new ArrayList<>();

		public Builder withRsaKeyTool(RsaKeyTool rsaKeyTool) {
			this.rsaKeyTool = rsaKeyTool;
			return this;
		}

		public Builder withPublicKeyRetriever(PemEncodedKeyRetriever publicKeyRetriever) {
			this.publicKeyRetriever = publicKeyRetriever;
			return this;
		}

		public Builder register(String issuer) {
			this.issuers.add(issuer);
			return this;
		}

		public Builder registerAll(Set<String> issuers) {
			this.issuers.addAll(issuers);
			return this;
		}

		public VerifyingRsaJsonWebKeyRegistry build() throws JsonWebKeyException {
			// Checked before any retrieval, so a misconfigured builder fails with
			// IllegalStateException rather than a JsonWebKeyException.
			if (this.rsaKeyTool == null) {
				throw new IllegalStateException("RsaKeyTool is required to create verifying JWKs");
			}

			if (this.publicKeyRetriever == null) {
				throw new IllegalStateException("PemEncodedKeyPairRetriever is required to create verifying JWKs");
			}

			Map<String, PublicJsonWebKey> jwksByIssuer = new HashMap<>();
			for (String issuer : this.issuers) {
				try {
					PublicJsonWebKey jwk = createJsonWebKey(issuer, this.rsaKeyTool, this.publicKeyRetriever);
					jwksByIssuer.put(issuer, jwk);
				} catch (Exception e) {
					String errorMessage = "Unable to retrieve verifying JWK for " + issuer;
					LOGGER.warn(errorMessage, e);
					throw new JsonWebKeyException(errorMessage, e);
				}
			}

			// The constructor wraps this map as unmodifiable, and it is a local here, so nothing
			// else holds a reference that could change it.
			return new VerifyingRsaJsonWebKeyRegistry(jwksByIssuer);
		}
	}
}
