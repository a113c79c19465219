/*
 * Returns a fixed string naming this customer library and its release.
 */
package com.lanrofen.gateway.spectrumcore.customer;

public class LibraryInfo {

    public static String getSignature() {
        return "spectrumcore-customer_2.1.1";
    }
}
