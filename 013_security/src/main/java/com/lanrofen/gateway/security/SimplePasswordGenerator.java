/*
 * Builds a password by drawing each character independently from 62 letters and digits, using one
 * SecureRandom shared by all instances; a length of zero or below returns "".
 */
package com.lanrofen.gateway.security;

import java.security.SecureRandom;

public class SimplePasswordGenerator implements PasswordGenerator {

	private static final String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();
	
	@Override
	public String generate(int length) {
		String ret = "";
        int len = chars.length();
        for (int i = 0; i < length; i++) { 
            // split("") gives one string per character, so the index from 0 to 61 picks exactly
            // one character.
            ret += chars.split("")[RANDOM.nextInt(len)]; 
        }
        return ret;
	}
}
