/*
 * Contract for producing a password string of a caller-given length.
 */
package com.lanrofen.gateway.security;

public interface PasswordGenerator {

	public String generate(int length);

}
