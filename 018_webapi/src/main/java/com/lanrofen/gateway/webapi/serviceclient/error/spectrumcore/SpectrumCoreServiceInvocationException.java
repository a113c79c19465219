/*
 * Unchecked exception for a 5xx from the downstream service, carrying only the joined error
 * message.
 */
package com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore;

public class SpectrumCoreServiceInvocationException extends RuntimeException {

    public SpectrumCoreServiceInvocationException(String message) {
        super(message);
    }

}
