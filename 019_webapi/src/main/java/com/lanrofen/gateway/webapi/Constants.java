/*
 * Holds the configuration property names the gateway web API reads, plus one default value, as
 * shared static strings.
 */
package com.lanrofen.gateway.webapi;

/**
 * WebApi library constants.
 */
public final class Constants {

	public static final String AES_KEY_PROPERTY_KEY = "system.aeskey";
	public static final String AES_KEY_DEFAULT_VALUE = "PLACEHOLDER_KEY!";
	public static final String ROUTER_PUBLIC_KEY_PROPERTY_KEY = "key.public.router";
	/**
	 * The security configuration reads this same key, using 600 minutes when it is absent.
	 */
	public static final String MAXIMUM_CLAIMS_EXPIRATION_PROPERTY_KEY = "security.jwt.claims.expirationInMinutes.maximum";
	public static final String KEYSTORE_TYPE_PROPERTY_KEY = "keystore.type";
	public static final String KEYSTORE_PATH_PROPERTY_KEY = "keystore.path";
	public static final String KEYSTORE_FILENAME_PROPERTY_KEY = "keystore.filename";
	public static final String KEYSTORE_CREDENTIAL_PROPERTY_KEY = "keystore.password";

	/**
	 * Private so the class is never instantiated; members are read statically.
	 */
	private Constants() {

	}

}
