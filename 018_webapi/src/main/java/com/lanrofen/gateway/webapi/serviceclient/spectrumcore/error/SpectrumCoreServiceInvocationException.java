/*
 * Unchecked exception that carries only a message, with no cause or extra state.
 */
package com.lanrofen.gateway.webapi.serviceclient.spectrumcore.error;

@Deprecated
public class SpectrumCoreServiceInvocationException extends RuntimeException {

    public SpectrumCoreServiceInvocationException(String message) {
        super(message);
    }
}
