/*
 * Wraps the empty DeleteCustomerPhoneResponse under the JSON key deleteCustomerPhoneResponse;
 * unlike the request roots it extends no base class.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.delete;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DeleteCustomerPhoneResponseRoot implements Serializable {
    private final DeleteCustomerPhoneResponse deleteCustomerPhoneResponse;

    @JsonCreator
    public DeleteCustomerPhoneResponseRoot(@JsonProperty("deleteCustomerPhoneResponse") final DeleteCustomerPhoneResponse deleteCustomerPhoneResponse) {
        // Holds the inner response as passed, and it is null when the key is missing from the
        // JSON.
        this.deleteCustomerPhoneResponse = deleteCustomerPhoneResponse;
    }

    public DeleteCustomerPhoneResponse getDeleteCustomerPhoneResponse() { return deleteCustomerPhoneResponse; }
}
