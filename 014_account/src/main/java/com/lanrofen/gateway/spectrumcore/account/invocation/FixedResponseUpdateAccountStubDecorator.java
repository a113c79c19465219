/*
 * Supplies a fixed update-account result: createStubResponse ignores the request and transaction
 * and always returns a root wrapping a response built around an empty list.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountResponse;
import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountResponseRoot;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.serviceclient.stub.AbstractStubDecorator;

import java.util.Collections;

public class FixedResponseUpdateAccountStubDecorator

	extends AbstractStubDecorator<UpdateAccountRequestRoot, UpdateAccountResponseRoot>

	{

	@Override
	protected UpdateAccountResponseRoot createStubResponse(UpdateAccountRequestRoot request, WebApiTransaction webApiTransaction)
		{

		// Collections.emptyList is immutable, so code that tries to add to the returned list gets
		// UnsupportedOperationException.
		return new UpdateAccountResponseRoot(new UpdateAccountResponse(Collections.emptyList()));

		}

	}
