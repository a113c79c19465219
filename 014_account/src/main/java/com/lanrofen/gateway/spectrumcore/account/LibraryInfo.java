package com.lanrofen.gateway.spectrumcore.account;

/**
 * Lists library signature
 *
 */
public class LibraryInfo {

    /**
     * Returns library signature
     * @return ArtifactSignature
     */
    public static String getSignature(){
        // Hard-coded literal, so it changes only when this line is edited.
        return "spectrumcore-account_2.8.0";
    }

}
