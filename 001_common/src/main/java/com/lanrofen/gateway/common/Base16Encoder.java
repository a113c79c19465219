/*
 * Turns bytes, or a string's UTF-8 bytes, into hexadecimal text with two uppercase digits per
 * byte.
 */
package com.lanrofen.gateway.common;

import java.nio.charset.Charset;

public class Base16Encoder {
	private static final String HEX_DIGITS = "0123456789ABCDEF";

	public static String encode(String buffer) {
		return encode(buffer.getBytes(Charset.forName("UTF-8")));
	}

	public static String encode(byte[] buffer) {
		char[] out = new char[buffer.length * 2];
		// two characters form the hex value.
		int j = 0;
		for (int i = 0; i < buffer.length; i++) {
			// The mask removes sign extension. For example, byte 0xA7 shifts to 0xFFFFFFFA, masks
			// to 10 and gives 'A', then '7'.
			out[j++] = HEX_DIGITS.charAt((buffer[i] >> 4) & 0x0F);
			out[j++] = HEX_DIGITS.charAt(buffer[i] & 0x0F);
		}
		return new String(out).toUpperCase();
	}
}
