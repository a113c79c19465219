package com.lanrofen.gateway.spectrumcore.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Matches the "errorResponse" object of an error body: the list of errors under "errors".
 */
public class ErrorResponse {

    private List<Error> errors;

    @JsonCreator
    public ErrorResponse(@JsonProperty("errors") final List<Error> errors) {
        this.errors = errors;
    }

    public List<Error> getErrors() {
        return errors;
    }
}
