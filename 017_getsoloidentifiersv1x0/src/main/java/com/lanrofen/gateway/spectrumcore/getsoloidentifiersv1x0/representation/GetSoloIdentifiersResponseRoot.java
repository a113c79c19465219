/*
 * Wraps the response under the key getSoloIdentifiersResponse.
 */
package com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetSoloIdentifiersResponseRoot implements Serializable {
    /**
     * Null when the body lacks the key; the invocation turns that case into
     * ResourceNotFoundException.
     */
    private final GetSoloIdentifiersResponse getSoloIdentifiersResponse;

    @JsonCreator
    public GetSoloIdentifiersResponseRoot(
            @JsonProperty("getSoloIdentifiersResponse") GetSoloIdentifiersResponse getSoloIdentifiersResponse
    ) {
        this.getSoloIdentifiersResponse = getSoloIdentifiersResponse;
    }

    public GetSoloIdentifiersResponse getGetSoloIdentifiersResponse() {
        return getSoloIdentifiersResponse;
    }
}
