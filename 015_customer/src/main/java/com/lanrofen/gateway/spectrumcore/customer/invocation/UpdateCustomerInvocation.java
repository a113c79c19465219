/*
 * Posts a customer update, as built by CustomerRequestFactory, to the configured endpoint and
 * returns the response root. It overrides the same live-call and stub hooks of
 * AbstractRestInvocation as the other customer invocations, and takes its URL from the injected
 * RestServiceInvocation.
 */
package com.lanrofen.gateway.spectrumcore.customer.invocation;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.spectrumcore.customer.representation.update.UpdateCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.representation.update.UpdateCustomerResponse;
import com.lanrofen.gateway.spectrumcore.customer.representation.update.UpdateCustomerResponseRoot;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.AbstractRestInvocation;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class UpdateCustomerInvocation
        extends
        AbstractRestInvocation<UpdateCustomerRequestRoot, UpdateCustomerResponseRoot>
{
    /**
     * In lower case, also the property prefix for UpdateCustomerInvocationConfiguration (Spring
     * Boot takes no capitals there; property names match it in any case). Note that the version
     * here is V1x1, not V1x0.
     */
    public static final String CATEGORY = "SpectrumCore.Customer.UpdateCustomerV1x1.POST";

    public UpdateCustomerInvocation(RestServiceInvocation configuration,
            SubclassServiceInvocationContextFactory invocationContextFactory,
            InvocationRestTemplateFactory restTemplateFactory)
    {
        super(configuration, invocationContextFactory, restTemplateFactory);
    }

    protected String getCategory()
    {
        return CATEGORY;
    }

    @Override
    public UpdateCustomerResponseRoot internalInvoke(
            UpdateCustomerRequestRoot request,
            WebApiTransaction webApiTransaction)
    {
        // As in the delete call, the body is returned without a null check, so callers must allow
        // for a null root when the service replies with no body.
        return createRestTemplateFor(webApiTransaction)
                .exchange(getConfiguration().getEndpoint().getUrl(), HttpMethod.POST,
                        new HttpEntity<>(request), UpdateCustomerResponseRoot.class).getBody();
    }

    @Override
    protected UpdateCustomerResponseRoot createStubResponse(UpdateCustomerRequestRoot request,
                                                                 WebApiTransaction webApiTransaction)
    {
        // The stub's inner response is built from a single null argument, so whatever that
        // argument holds is absent when the stub is used.
        return new UpdateCustomerResponseRoot(new UpdateCustomerResponse(null));
    }
}
