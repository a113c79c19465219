/*
 * Wraps an UpdateCustomerRequest under the JSON key updateCustomerRequest and gives the
 * AbstractServiceInvocationRequest base the LibraryInfo signature.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.update;

import com.lanrofen.gateway.spectrumcore.customer.LibraryInfo;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UpdateCustomerRequestRoot extends AbstractServiceInvocationRequest implements Serializable {
    private final UpdateCustomerRequest updateCustomerRequest;

    @JsonCreator
    public UpdateCustomerRequestRoot(@JsonProperty("updateCustomerRequest") final UpdateCustomerRequest updateCustomerRequest) {
        this.updateCustomerRequest = updateCustomerRequest;
    }

    @Override
    protected String librarySignature() {
        return LibraryInfo.getSignature();
    }

    public UpdateCustomerRequest getUpdateCustomerRequest() {
        return updateCustomerRequest;
    }
}
