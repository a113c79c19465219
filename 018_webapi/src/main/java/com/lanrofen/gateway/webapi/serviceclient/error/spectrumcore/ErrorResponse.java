package com.lanrofen.gateway.webapi.serviceclient.error.spectrumcore;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The "errorResponse" object of an error body: its list of errors under "errors".
 */
public class ErrorResponse implements Serializable {

    private List<Error> errors;

    @JsonCreator
    public ErrorResponse(@JsonProperty("errors") List<Error> errors) {
        this.errors = errors;
    }

    public List<Error> getErrors() {
        return errors;
    }
}
