/*
 * Supplies the fixed library signature string that the request classes return from their
 * librarySignature methods.
 */
package com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0;

public class LibraryInfo {
    public static String getSignature() {
        return "spectrumcore-soloidentifiers_1.0.1";
    }
}
