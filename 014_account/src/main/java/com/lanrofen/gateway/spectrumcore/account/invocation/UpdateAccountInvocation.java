/*
 * Sends an UpdateAccount request as a POST to the configured endpoint and returns the decoded
 * reply, or an empty reply built in memory. internalInvoke follows the same steps as
 * GetAccountInvocation but does not check the body. createStubResponse ignores its inputs.
 */
package com.lanrofen.gateway.spectrumcore.account.invocation;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountRequestRoot;
import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountResponse;
import com.lanrofen.gateway.spectrumcore.account.representation.UpdateAccountResponseRoot;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.AbstractRestInvocation;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class UpdateAccountInvocation
        extends AbstractRestInvocation<UpdateAccountRequestRoot, UpdateAccountResponseRoot> {

    /**
     * In lower case, also the configuration-properties prefix in
     * UpdateAccountInvocationConfiguration (Spring Boot takes no capitals there; property names
     * match it in any case), so renaming it means renaming that prefix too.
     */
    public static final String CATEGORY = "SpectrumCore.Account.UpdateAccountV1x0.POST";

    /**
     * Keeps no state of its own; the endpoint is read from getConfiguration() on each call.
     */
    public UpdateAccountInvocation(final RestServiceInvocation configuration,
                                   final SubclassServiceInvocationContextFactory invocationContextFactory,
                                   final InvocationRestTemplateFactory restTemplateFactory) {
        super(configuration, invocationContextFactory, restTemplateFactory);
    }

    @Override
    protected String getCategory() {
        return CATEGORY;
    }

    /**
     * Unlike GetAccountInvocation, a reply without an account or body raises no exception here.
     * getBody is returned as it is, so the result can be null.
     */
    @Override
    public UpdateAccountResponseRoot internalInvoke(final UpdateAccountRequestRoot request,
                                                       final WebApiTransaction transaction) {

        // The one-argument HttpEntity constructor sets the request as the body with no headers,
        // the same as passing null headers in GetAccountInvocation.
        final HttpEntity<UpdateAccountRequestRoot> httpEntity = new HttpEntity<>(request);
        final RestTemplate restTemplate = createRestTemplateFor(transaction); 

        final ResponseEntity<UpdateAccountResponseRoot> response = 
        		restTemplate.exchange(getConfiguration().getEndpoint().getUrl(),
        				HttpMethod.POST, httpEntity, UpdateAccountResponseRoot.class);

        return response.getBody();
    }

    /**
     * Returns a reply with an empty list whatever was requested. Collections.emptyList is
     * immutable, so callers cannot add entries to it.
     */
    @Override
    protected UpdateAccountResponseRoot createStubResponse(final UpdateAccountRequestRoot request,
                                                           final WebApiTransaction transaction) {
        return new UpdateAccountResponseRoot(new UpdateAccountResponse(Collections.emptyList()));
    }
    
}
