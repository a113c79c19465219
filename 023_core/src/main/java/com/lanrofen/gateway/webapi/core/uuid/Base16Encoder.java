/*
 * Converts bytes, or a string through its UTF-8 bytes, into uppercase hexadecimal with two
 * characters per byte.
 */
package com.lanrofen.gateway.webapi.core.uuid;

import java.nio.charset.Charset;

class Base16Encoder {
    private static final String HEX_DIGITS = "0123456789ABCDEF";
    static String encode(String buffer) {
        return encode(buffer.getBytes(Charset.forName("UTF-8")));
    }
    static String encode(byte[] buffer) {
        char[] out = new char[buffer.length * 2];
        int j = 0;
        //process the data bytes
        for(int i=0 ; i < buffer.length ; i++){
            // The high nibble goes first, and masking after the shift drops sign bits, so byte -1
            // gives "FF".
            out[j++] = Base16Encoder.HEX_DIGITS.charAt((buffer[i] >> 4) & 0xF);
            out[j++] = Base16Encoder.HEX_DIGITS.charAt(buffer[i] & 0xF);
        }
        return new String(out).toUpperCase();
    }
}
