/*
 * Wraps a DeleteCustomerPhoneRequest under the JSON key deleteCustomerPhoneRequest and, as an
 * AbstractServiceInvocationRequest, supplies the signature taken from LibraryInfo.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.delete;

import com.lanrofen.gateway.spectrumcore.customer.LibraryInfo;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DeleteCustomerPhoneRequestRoot extends AbstractServiceInvocationRequest implements Serializable {
    private final DeleteCustomerPhoneRequest deleteCustomerPhoneRequest;

    @JsonCreator
    public DeleteCustomerPhoneRequestRoot(
            @JsonProperty("deleteCustomerPhoneRequest") final DeleteCustomerPhoneRequest deleteCustomerPhoneRequest) {
        // Stored as given; a null inner request is kept and returned by the getter.
        this.deleteCustomerPhoneRequest = deleteCustomerPhoneRequest;
    }

    @Override
    protected String librarySignature() {
        return LibraryInfo.getSignature();
    }

    public DeleteCustomerPhoneRequest getDeleteCustomerPhoneRequest() {
        return deleteCustomerPhoneRequest;
    }
}
