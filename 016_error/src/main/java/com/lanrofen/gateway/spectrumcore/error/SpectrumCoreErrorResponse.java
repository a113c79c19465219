/*
 * Top-level object Jackson reads from an error body, holding only the nested "errorResponse"
 * value, which stays null when the JSON omits it.
 */
package com.lanrofen.gateway.spectrumcore.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SpectrumCoreErrorResponse {

    private ErrorResponse errorResponse;

    @JsonCreator
    public SpectrumCoreErrorResponse(@JsonProperty("errorResponse") final ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }
}
