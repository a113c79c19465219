/*
 * Inner body of an update reply, holding the list read from the JSON key partialErrorList.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.update;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class UpdateCustomerResponse implements Serializable {
    private final List<Error> errors;

    @JsonCreator
    public UpdateCustomerResponse(@JsonProperty("partialErrorList") final List<Error> errors) {
        this.errors = errors;
    }

    public List<Error> getPartialErrorList() {
        return errors;
    }
}
