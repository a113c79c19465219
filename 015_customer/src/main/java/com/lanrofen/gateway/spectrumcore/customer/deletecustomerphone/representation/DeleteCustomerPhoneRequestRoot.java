/*
 * Wraps a DeleteCustomerPhoneRequest in an outer object; the invocation factory posts this root,
 * and its reporter reads the inner request through the getter.
 */
package com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation;

public class DeleteCustomerPhoneRequestRoot {
    private final DeleteCustomerPhoneRequest deleteCustomerPhoneRequest;

    public DeleteCustomerPhoneRequestRoot(DeleteCustomerPhoneRequest deleteCustomerPhoneRequest) {
        this.deleteCustomerPhoneRequest = deleteCustomerPhoneRequest;
    }

    public DeleteCustomerPhoneRequest getDeleteCustomerPhoneRequest() {
        return deleteCustomerPhoneRequest;
    }

}
