/*
 * Adds the division ID and account number of a GetAccount request to a log message, and adds
 * nothing for a collection of requests.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountRequestRoot;
import com.lanrofen.gateway.webapi.logging.CimLogger;

import java.util.Collection;

public class GetAccountRequestLogger implements CimLogger<GetAccountRequestRoot> {
	@Override
	public void format(LogMessageBuilder logMessageBuilder, String defaultKey, GetAccountRequestRoot requestEntity) {
		// A null request, or one without its inner GetAccountRequest, leaves the builder
		// untouched. defaultKey is not used, so the keys are always DivisionId and AccountNumber.
		if (requestEntity != null && requestEntity.getGetAccountRequest() != null) {
            logMessageBuilder
            	.datum("DivisionId", requestEntity.getGetAccountRequest().getDivisionID())
            	.datum("AccountNumber", requestEntity.getGetAccountRequest().getAccountNumber());
        }
	}
	
	public void format(LogMessageBuilder logMessageBuilder, String defaultKey, Collection<GetAccountRequestRoot> requestEntities) {
		// no op		
	}
}
