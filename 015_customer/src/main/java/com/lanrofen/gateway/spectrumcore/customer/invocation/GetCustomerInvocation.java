/*
 * Fetches one customer record over HTTP POST and turns an absent customer into a
 * ResourceNotFoundException, so a caller that gets a result can rely on the customer being
 * present. Like the delete and update invocations, it overrides the live-call and stub hooks of
 * AbstractRestInvocation, reads the URL from its RestServiceInvocation configuration and obtains a
 * RestTemplate for the given WebApiTransaction. The stub builds a full GetCustomer from fixed
 * values, so code reading the result sees the same shape with or without the stub.
 */
package com.lanrofen.gateway.spectrumcore.customer.invocation;

import com.lanrofen.gateway.webapi.core.uuid.UUIDGenerator;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.spectrumcore.customer.representation.Address;
import com.lanrofen.gateway.spectrumcore.customer.representation.CodeDescription;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerCategory;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerComment;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerStatus;
import com.lanrofen.gateway.spectrumcore.customer.representation.CustomerType;
import com.lanrofen.gateway.spectrumcore.customer.representation.Email;
import com.lanrofen.gateway.spectrumcore.customer.representation.Identification;
import com.lanrofen.gateway.spectrumcore.customer.representation.Name;
import com.lanrofen.gateway.spectrumcore.customer.representation.Phone;
import com.lanrofen.gateway.spectrumcore.customer.representation.get.GetCustomer;
import com.lanrofen.gateway.spectrumcore.customer.representation.get.GetCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.representation.get.GetCustomerResponse;
import com.lanrofen.gateway.spectrumcore.customer.representation.get.GetCustomerResponseRoot;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.AbstractRestInvocation;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class GetCustomerInvocation extends
        AbstractRestInvocation<GetCustomerRequestRoot, GetCustomerResponseRoot> {
    /**
     * In lower case, also the property prefix bound in GetCustomerInvocationConfiguration (Spring
     * Boot takes no capitals there; property names match it in any case). Renaming it means
     * renaming that prefix too.
     */
    public static final String CATEGORY = "SpectrumCore.Customer.GetCustomerV1x0.POST";

    public GetCustomerInvocation(RestServiceInvocation configuration,
            SubclassServiceInvocationContextFactory invocationContextFactory,
            InvocationRestTemplateFactory restTemplateFactory) {
        super(configuration, invocationContextFactory, restTemplateFactory);
    }

    protected String getCategory() {
        return CATEGORY;
    }

    @Override
    public GetCustomerResponseRoot internalInvoke(
            final GetCustomerRequestRoot request,
            final WebApiTransaction webApiTransaction) {
        // The endpoint URL is read from configuration on every call; the request root is sent
        // unchanged as the POST body.
        final GetCustomerResponseRoot responseRoot = createRestTemplateFor(webApiTransaction)
                .exchange(getConfiguration().getEndpoint().getUrl(), HttpMethod.POST,
                        new HttpEntity<>(request), GetCustomerResponseRoot.class).getBody();

        // The checks run outermost first, so each getter is only reached on a non-null object. A
        // null body, a root without a response, or a response without a customer all count as not
        // found, so no partial result reaches the caller.
        if (null == responseRoot ||
                null == responseRoot.getGetCustomerResponse() ||
                null == responseRoot.getGetCustomerResponse().getCustomer()) {
            // The message quotes the account number from the request, for example "Customer
            // associated with account 42 could not be found."; a null account number prints as
            // "null" through string concatenation.
            throw new ResourceNotFoundException(
                    "Customer associated with account " +
                            request.getGetCustomerRequest().getAccountNumber() +
                            " could not be found.");
        }
        return responseRoot;
    }

    /**
     * The stub ignores the request and returns placeholder text in every field but the name's
     * middle and company name, which are null. It always includes a customer.
     */
    @Override
    protected GetCustomerResponseRoot createStubResponse(
            final GetCustomerRequestRoot request,
            final WebApiTransaction webApiTransaction) {

        // The type, status and category each get the same four placeholder strings through their
        // four-argument constructors.
        final CustomerType customerType = new CustomerType("billerCode", "enterpriseCode", "description", "longDescription");
        final CustomerStatus customerStatus = new CustomerStatus("billerCode", "enterpriseCode", "description", "longDescription");
        final CustomerCategory customerCategory = new CustomerCategory("billerCode", "enterpriseCode", "description", "longDescription");
        final Name name = new Name(new CodeDescription("billerCode", "enterpriseCode", "description", "longDescription"), "lastName", "firstName", null, null);
        final List<Phone> phone = Collections.singletonList(new Phone("1234567890", "Home"));
        final List<Address> address = Collections.singletonList(new Address("statementCode", "line1", "line2", "city", "state", "postalCode"));
        final Identification identification = new Identification("111816363", "taxType");
        final List<Email> email = Collections.singletonList(new Email("NOEMAILS@EXAMPLE", "status"));
        final List<String> authorizedUsers = Arrays.asList("authorizedUser1", "authorizedUser2");
        final List<CustomerComment> customerComments = Collections.singletonList(new CustomerComment("commentIndex", "commentText"));

        // Three of the arguments come from UUIDGenerator.nextHex(4) rather than literals. The rest
        // are the objects built above plus fixed strings, passed by position, so their order must
        // follow GetCustomer's constructor.
        final GetCustomer customer = new GetCustomer("divisionID", UUIDGenerator.nextHex(4), "billingStationLevel1Code", "billingStationLevel2Code", "sourceFTACode", UUIDGenerator.nextHex(4), customerType, customerStatus, customerCategory, UUIDGenerator.nextHex(4), name, phone, address, identification, email, "privacyFlag", "1234", authorizedUsers, "creditClass", customerComments);
        // The response also carries a placeholder time zone. The root is non-null and holds a
        // customer, so it would pass the checks in internalInvoke.
        return new GetCustomerResponseRoot(new GetCustomerResponse(customer, "sourceSystemTimeZone"));
    }
}
