/*
 * Answers deleteCustomerPhone calls with a canned result instead of calling the service:
 * createStubResponse ignores the request and the transaction and returns a new root wrapping an
 * empty DeleteCustomerPhoneResponse.
 */
package com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone;

import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation.DeleteCustomerPhoneRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation.DeleteCustomerPhoneResponse;
import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation.DeleteCustomerPhoneResponseRoot;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.stub.AbstractStubDecorator;

/**
 * Stub decorator that always answers with an empty deleteCustomerPhone response.
 */
public class FixedResponseDeleteCustomerPhoneInvocationStubDecorator extends AbstractStubDecorator<DeleteCustomerPhoneRequestRoot, DeleteCustomerPhoneResponseRoot> {

    @Override
    protected DeleteCustomerPhoneResponseRoot createStubResponse(DeleteCustomerPhoneRequestRoot requestRoot, WebApiTransaction webApiTransaction) {

        // A fresh object is built on every call, so callers never share a stub instance.
        return new DeleteCustomerPhoneResponseRoot(new DeleteCustomerPhoneResponse());
    }

}
