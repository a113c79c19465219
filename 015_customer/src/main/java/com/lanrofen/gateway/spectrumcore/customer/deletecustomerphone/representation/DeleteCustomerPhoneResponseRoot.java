/*
 * Outer object for the deleteCustomerPhone response, wrapping the response body.
 */
package com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DeleteCustomerPhoneResponseRoot {
    private final DeleteCustomerPhoneResponse deleteCustomerPhoneResponse;

    @JsonCreator
    public DeleteCustomerPhoneResponseRoot(@JsonProperty("deleteCustomerPhoneResponse") DeleteCustomerPhoneResponse deleteCustomerPhoneResponse) {
        this.deleteCustomerPhoneResponse = deleteCustomerPhoneResponse;
    }

    public DeleteCustomerPhoneResponse getDeleteCustomerPhoneResponse() {
        return deleteCustomerPhoneResponse;
    }
}
