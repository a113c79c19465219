/*
 * Outer wrapper that reads an update reply's updateCustomerResponse key into an
 * UpdateCustomerResponse, set once through the annotated constructor.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.update;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UpdateCustomerResponseRoot implements Serializable {
    private final UpdateCustomerResponse updateCustomerResponse;

    @JsonCreator
    public UpdateCustomerResponseRoot(@JsonProperty("updateCustomerResponse") final UpdateCustomerResponse updateCustomerResponse) {
        // This is null when the key is absent from the reply.
        this.updateCustomerResponse = updateCustomerResponse;
    }

    public UpdateCustomerResponse getUpdateCustomerResponse() {
        return updateCustomerResponse;
    }
}
