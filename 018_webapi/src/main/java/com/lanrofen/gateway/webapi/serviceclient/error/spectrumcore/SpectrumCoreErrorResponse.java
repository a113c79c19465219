/*
 * Top-level shape of the downstream error body, holding an ErrorResponse under the errorResponse
 * property and flattening its error list into one message string.
 */
package com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore;

import com.lanrofen.gateway.webapi.serviceclient.error.ServiceResponseErrorProvider;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class SpectrumCoreErrorResponse implements ServiceResponseErrorProvider {
    
    private ErrorResponse errorResponse;
    
    @JsonCreator
    public SpectrumCoreErrorResponse(@JsonProperty("errorResponse") ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }
    
    /**
     * Joins the toString values of the non-null errors with commas. Two entries give both
     * reflection strings separated by one comma. A list holding only nulls gives an empty string.
     * A missing wrapper or an empty or null list gives the fixed fallback text.
     */
    public String getErrorMessage() {
        
        if (Objects.nonNull(errorResponse) &&
                !CollectionUtils.isEmpty(errorResponse.getErrors())) {
            
            return errorResponse.getErrors().stream()
                .filter(Objects::nonNull)
                .map(error -> error.toString())
                .collect(Collectors.joining(","));
        }
        
        return "Unable to Parse Error Message";
    }

}
