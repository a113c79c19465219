/*
 * Calls the remote identifiers service by POSTing a GetSoloIdentifiersRequestRoot to the
 * configured endpoint URL and returns the parsed GetSoloIdentifiersResponseRoot. A missing body,
 * or a body without its inner response, becomes a ResourceNotFoundException that names the account
 * and division. The base class supplies the configuration, the per-transaction RestTemplate and
 * use of the category key. createStubResponse builds a fixed response without contacting the
 * endpoint.
 */
package com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.invocation;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.representation.GetSoloIdentifiersRequestRoot;
import com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.representation.GetSoloIdentifiersResponse;
import com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.representation.GetSoloIdentifiersResponseRoot;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.AbstractRestInvocation;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetSoloIdentifiersServiceInvocation extends
        AbstractRestInvocation<GetSoloIdentifiersRequestRoot, GetSoloIdentifiersResponseRoot> {

    /**
     * Category key returned by getCategory. The configuration class binds endpoint properties
     * under this same string in lower case, so the two must change together.
     */
    public static final String CATEGORY = "SpectrumCore.SoloIdentifiers.GetSoloIdentifiersV1x0.POST";

    public GetSoloIdentifiersServiceInvocation(RestServiceInvocation config,
                                               SubclassServiceInvocationContextFactory serviceInvocationContextFactory,
                                               InvocationRestTemplateFactory invocationRestTemplateFactory) {
        super(config, serviceInvocationContextFactory, invocationRestTemplateFactory);
    }

    protected String getCategory() {
        return CATEGORY;
    }

    @Override
    public GetSoloIdentifiersResponseRoot internalInvoke(GetSoloIdentifiersRequestRoot getSoloIdentifiersRequestRoot,
                                                         WebApiTransaction transaction) {
        // Built from the transaction on every call rather than held in a field, so each request
        // gets a template made for its own transaction.
        RestTemplate restTemplate = createRestTemplateFor(transaction);

        // The request root goes out as the body unchanged, with no extra headers added here; the
        // JSON property annotations on the representation classes decide the field names.
        ResponseEntity<GetSoloIdentifiersResponseRoot> response = restTemplate.exchange(
                getConfiguration().getEndpoint().getUrl(), HttpMethod.POST,
                new HttpEntity<>(getSoloIdentifiersRequestRoot), GetSoloIdentifiersResponseRoot.class);
        GetSoloIdentifiersResponseRoot getSoloIdentifiersResponseRoot = response.getBody();

        // Both checks are needed: an empty body makes getBody return null, and a body without the
        // getSoloIdentifiersResponse key yields a root whose inner response is null.
        if (getSoloIdentifiersResponseRoot == null || getSoloIdentifiersResponseRoot.getGetSoloIdentifiersResponse() == null) {
            // For example, account "8100" in division "NYC.001" gives the message "Account 8100
            // NYC.001 does not exist in SOLO".
            throw new ResourceNotFoundException("Account " +
                    getSoloIdentifiersRequestRoot.getGetSoloIdentifiersRequest().getAccountNumber() + " " +
                    getSoloIdentifiersRequestRoot.getGetSoloIdentifiersRequest().getDivisionID() + " does not exist in SOLO");
        }

        return getSoloIdentifiersResponseRoot;
    }

    @Override
    protected GetSoloIdentifiersResponseRoot createStubResponse(GetSoloIdentifiersRequestRoot root, WebApiTransaction transaction) {
        // Arguments fill the fields in constructor order: divisionID "MKC.001", accountNumber
        // "189489", locationNumber "984981", soloAccountNumber "123456" and soloLocationNumber
        // "654321". uCAN, customerNumber, soloPartyID and the billing and FTA fields are null. The
        // request is ignored, so every stub call returns these same values.
        return new GetSoloIdentifiersResponseRoot(new GetSoloIdentifiersResponse(null ,
                "MKC.001" ,
                "189489" ,
                "984981",
                null,
                "123456",
                "654321",
                null,
                null,
                null,
                null,
                null,
                null));
    }
}
