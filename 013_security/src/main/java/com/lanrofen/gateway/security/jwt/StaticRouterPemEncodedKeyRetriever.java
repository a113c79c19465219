/*
 * Wraps one base64 key body in RSA public key PEM delimiters once, at construction, then hands
 * back that same PEM text whatever issuer is asked for.
 */
package com.lanrofen.gateway.security.jwt;

/**
 * Returns a single public key for all issuers.
 */
public class StaticRouterPemEncodedKeyRetriever implements PemEncodedKeyRetriever {

	private String routerPemEncodedPublicKey;

	public StaticRouterPemEncodedKeyRetriever(String base64EncodedKey) {
		this.routerPemEncodedPublicKey = wrapWithBeginAndEndDelimiters(base64EncodedKey);
	}

	@Override
	public String retrievePemEncodedKeyFor(String issuer) {
		return this.routerPemEncodedPublicKey;
	}

	private String wrapWithBeginAndEndDelimiters(String base64EncodedKey) {
		// Line separators come from the running platform, and the key body is inserted as given,
		// without checking or trimming.
		return "-----BEGIN RSA PUBLIC KEY-----" + System.lineSeparator() + base64EncodedKey + System.lineSeparator()
				+ "-----END RSA PUBLIC KEY-----";
	}
}
