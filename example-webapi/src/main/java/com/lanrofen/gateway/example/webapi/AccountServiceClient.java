package com.lanrofen.gateway.example.webapi;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.spectrumcore.account.invocation.GetAccountInvocation;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.GetAccountResponseRoot;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocation;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * Calls the get-account invocation as a service invocation of its own category, which the
 * library's advice runs as a Hystrix command. Answers are cached on the application cluster by
 * division and account; a stubbed call is neither served from nor put in the cache.
 */
@Component
public class AccountServiceClient {

    static final String CATEGORY = "Example.Accounts.v1.Account.GET";
    static final String CACHE = "accounts";

    private final GetAccountInvocation getAccountInvocation;

    public AccountServiceClient(GetAccountInvocation getAccountInvocation) {
        this.getAccountInvocation = getAccountInvocation;
    }

    @ServiceInvocation(category = CATEGORY, collapse = false)
    @Cacheable(cacheNames = CACHE, key = "{#request.getAccountRequest.divisionID, #request.getAccountRequest.accountNumber}",
            condition = "#webApiTransaction.getStubResponseTimeInMillis('" + GetAccountInvocation.CATEGORY + "') == null")
    public GetAccountResponseRoot getAccount(GetAccountRequestRoot request, WebApiTransaction webApiTransaction) {
        return getAccountInvocation.invoke(request, webApiTransaction);
    }
}
