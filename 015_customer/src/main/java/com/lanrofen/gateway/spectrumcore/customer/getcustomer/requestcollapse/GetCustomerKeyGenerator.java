/*
 * Supplies the values that the inherited key generation uses to tell get-customer requests apart:
 * only the account number and the division ID, so requests that differ only in other fields yield
 * the same values.
 */
package com.lanrofen.gateway.spectrumcore.customer.getcustomer.requestcollapse;

import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerRequestRoot;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.AbstractKeyGenerator;

public class GetCustomerKeyGenerator extends AbstractKeyGenerator<GetCustomerRequestRoot> {

	@Override
	protected Object[] distinctParameterValues(GetCustomerRequestRoot requestRoot) {
		return new Object[] {
			requestRoot.getGetCustomerRequest().getAccountNumber(),
			requestRoot.getGetCustomerRequest().getDivisionID()
		};
	}

}
