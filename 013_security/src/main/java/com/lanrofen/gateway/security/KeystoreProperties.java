package com.lanrofen.gateway.security;

import javax.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

/**
 * Where a keystore lives and how to open it. The password is used as given, not decrypted.
 */
@Validated
public class KeystoreProperties {

	/**
	 * Defaults to PKCS12, as callers may configure only location and password.
	 */
	private String type = "PKCS12";

	/**
	 * A Spring resource location, so it may carry a prefix such as "file:" or "classpath:".
	 */
	@NotBlank
	private String location;

	@NotBlank
	private String password;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
