/*
 * Top-level wrapper that Jackson reads from a failed response body; its single errorResponse
 * property is null when the JSON lacks it, which the error handler checks for.
 */
package com.lanrofen.gateway.webapi.serviceclient.spectrumcore.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@Deprecated
public class SpectrumCoreErrorResponse {
    private ErrorResponse errorResponse;

    @JsonCreator
    public SpectrumCoreErrorResponse(@JsonProperty("errorResponse") ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }
}
