/*
 * Sends a delete-customer-phone request to the configured endpoint as an HTTP POST and returns the
 * parsed response root. The live call and the stub response override methods of
 * AbstractRestInvocation, and getCategory returns the category constant. The URL comes from the
 * RestServiceInvocation passed to the constructor, and the RestTemplate is obtained for each
 * WebApiTransaction.
 */
package com.lanrofen.gateway.spectrumcore.customer.invocation;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.spectrumcore.customer.representation.delete.DeleteCustomerPhoneRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.representation.delete.DeleteCustomerPhoneResponse;
import com.lanrofen.gateway.spectrumcore.customer.representation.delete.DeleteCustomerPhoneResponseRoot;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.AbstractRestInvocation;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class DeleteCustomerPhoneInvocation
        extends
        AbstractRestInvocation<DeleteCustomerPhoneRequestRoot, DeleteCustomerPhoneResponseRoot>
{
    /**
     * In lower case, also the property prefix bound in DeleteCustomerPhoneInvocationConfiguration
     * (Spring Boot takes no capitals there; property names match it in any case). Renaming it means
     * renaming that prefix too.
     */
    public static final String CATEGORY = "SpectrumCore.Customer.DeleteCustomerPhoneV1x0.POST";

    public DeleteCustomerPhoneInvocation(RestServiceInvocation configuration,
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
    public DeleteCustomerPhoneResponseRoot internalInvoke(
            DeleteCustomerPhoneRequestRoot request,
            WebApiTransaction webApiTransaction)
    {
        // The request root becomes the body of the POST to the endpoint URL, which is read on
        // every call rather than cached. getBody() may be null when the reply has no body, and
        // that null is passed back unchecked, unlike in GetCustomerInvocation.
        return createRestTemplateFor(webApiTransaction)
                .exchange(getConfiguration().getEndpoint().getUrl(), HttpMethod.POST,
                        new HttpEntity<>(request), DeleteCustomerPhoneResponseRoot.class).getBody();
    }

    @Override
    protected DeleteCustomerPhoneResponseRoot createStubResponse(DeleteCustomerPhoneRequestRoot request,
                                                                 WebApiTransaction webApiTransaction)
    {
        // The stub ignores the request and the transaction and returns a root around an empty
        // response made by the no-argument constructor.
        return new DeleteCustomerPhoneResponseRoot(new DeleteCustomerPhoneResponse());
    }
}
