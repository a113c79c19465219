/*
 * Supplies a canned update-customer response for the inherited stub decoration: the request and
 * the transaction are ignored, and every call yields a fresh response root wrapping a null inner
 * value.
 */
package com.lanrofen.gateway.spectrumcore.customer.updatecustomer;

import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomerResponse;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomerResponseRoot;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.stub.AbstractStubDecorator;

public class FixedResponseUpdateCustomerInvocationStubDecorator extends AbstractStubDecorator<UpdateCustomerRequestRoot,UpdateCustomerResponseRoot> {

	/**
	 * A new root object is created on each call, so no two callers share one stub response
	 * instance.
	 */
	@Override
	protected UpdateCustomerResponseRoot createStubResponse(UpdateCustomerRequestRoot request, WebApiTransaction webApiTransaction) {
		return new UpdateCustomerResponseRoot(new UpdateCustomerResponse(null));
	}

}
