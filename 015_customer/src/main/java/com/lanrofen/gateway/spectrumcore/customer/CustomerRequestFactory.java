/*
 * Turns gateway inputs into Spectrum Core customer request objects: update requests for security
 * code, contact details and authorized users, plus get-customer and delete-phone requests. Every
 * request is keyed by the SourceSystemIdentifier, whose system instance id and entity id fill the
 * first two constructor arguments of each request type. Each update method fills an UpdateCustomer
 * builder with only the fields it changes. It then passes the result through the private
 * createUpdateCustomerRequest, which wraps it in an UpdateCustomerRequestRoot.
 */
package com.lanrofen.gateway.spectrumcore.customer;

import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation.DeleteCustomerPhoneRequest;
import com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation.DeleteCustomerPhoneRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerRequest;
import com.lanrofen.gateway.spectrumcore.customer.getcustomer.representation.GetCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.representation.Phone;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomer;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomerRequest;
import com.lanrofen.gateway.spectrumcore.customer.updatecustomer.representation.UpdateCustomerRequestRoot;
import com.lanrofen.gateway.webapi.core.representation.SourceSystemIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This factory is intended to create various types of customer request from payloads
 */
public class CustomerRequestFactory {
    /**
     * create UpdateCustomerRequest for security code
     */
    public UpdateCustomerRequest createSecurityCodeUpdateRequest(
            SourceSystemIdentifier sourceSystemIdentifier, String securityCode, String customerType) {
        UpdateCustomer.Builder updateCustomerBuilder = new UpdateCustomer.Builder()
                .withSecurityCode(securityCode)
                .withCustomerType(customerType);
        // Passes a null operator id; use the four-argument overload when the update must carry an
        // operator.
        UpdateCustomerRequestRoot root = createUpdateCustomerRequest(sourceSystemIdentifier, updateCustomerBuilder.build(), null);
        return root.getUpdateCustomerRequest();
    }

    /**
     * create UpdateCustomerRequest for security code
     */
    public UpdateCustomerRequest createSecurityCodeUpdateRequest(
            SourceSystemIdentifier sourceSystemIdentifier, String securityCode, String customerType, String operatorID) {
        UpdateCustomer.Builder updateCustomerBuilder = new UpdateCustomer.Builder()
                .withSecurityCode(securityCode)
                .withCustomerType(customerType);
        // Same as the three-argument overload, except that operatorID is forwarded instead of
        // null.
        UpdateCustomerRequestRoot root = createUpdateCustomerRequest(sourceSystemIdentifier, updateCustomerBuilder.build(), operatorID);
        return root.getUpdateCustomerRequest();
    }

    /**
     * create UpdateCustomerRequest
     */
    public UpdateCustomerRequest createContactInformationUpdateRequest(SourceSystemIdentifier sourceSystemIdentifier,
            String emailAddress, String primaryPhone, String secondaryPhone, String customerType) {
        List<Phone> phoneNumbers = new ArrayList<Phone>();
        // The primary phone is added as "Home" unconditionally, even when it is null or empty, so
        // the list always has at least one entry.
        phoneNumbers.add(new Phone(primaryPhone, "Home"));
        // StringUtils.isEmpty is true for both null and "", so a secondaryPhone of "" yields the
        // one-entry list [Home], while "555" yields [Home, Business].
        if (!StringUtils.isEmpty(secondaryPhone)) {
            phoneNumbers.add(new Phone(secondaryPhone, "Business"));
        }

        UpdateCustomer.Builder updateCustomerBuilder = new UpdateCustomer.Builder()
                .withEmailAddress(emailAddress)
                .withPhoneNumbers(phoneNumbers)
                .withCustomerType(customerType);
        UpdateCustomerRequestRoot root = createUpdateCustomerRequest(sourceSystemIdentifier, updateCustomerBuilder.build(), null);
        return root.getUpdateCustomerRequest();
    }

    /**
     * create UpdateCustomerRequest for authorized users
     */
    public UpdateCustomerRequestRoot createAuthorizedUsersUpdateRequest(SourceSystemIdentifier sourceSystemIdentifier,
            List<String> authorizedUsers) {
        UpdateCustomer.Builder updateCustomerBuilder = new UpdateCustomer.Builder().withAuthorizedUsers(authorizedUsers);
        // Unlike the other update methods, this returns the root rather than the inner request: it
        // unwraps the request built by createUpdateCustomerRequest and wraps it again in a new
        // UpdateCustomerRequestRoot. Only authorized users are set, so no customer type or
        // operator id is sent.
        return new UpdateCustomerRequestRoot(
                createUpdateCustomerRequest(sourceSystemIdentifier, updateCustomerBuilder.build(), null).getUpdateCustomerRequest());
    }

    /**
     * create GetCustomerRequestRoot
     * @param sourceSystemIdentifier identifier from inputs
     * @return GetCustomerRequestRoot
     */
    public GetCustomerRequestRoot createGetCustomerRequest(SourceSystemIdentifier sourceSystemIdentifier) {
        // A null sourceSystemIdentifier throws a NullPointerException here and in every other
        // method, because its getters are called without a check.
        return new GetCustomerRequestRoot(
                new GetCustomerRequest(sourceSystemIdentifier.getSystemInstanceId(), sourceSystemIdentifier.getEntityId()));
    }

    /**
     * create DeleteCustomerPhoneRequestRoot
     * @param sourceSystemIdentifier identifier from inputs
     * @param phoneTypeList          phone type lists
     * @return DeleteCustomerPhoneRequestRoot
     */
    public DeleteCustomerPhoneRequestRoot createDeleteCustomerPhoneRequest(SourceSystemIdentifier sourceSystemIdentifier,
            List<String> phoneTypeList) {
        // The system instance id lands in the divisionID of DeleteCustomerPhoneRequest and the
        // entity id in its accountNumber; phoneTypeList is passed through as given.
        return new DeleteCustomerPhoneRequestRoot(
                new DeleteCustomerPhoneRequest(sourceSystemIdentifier.getSystemInstanceId(),
                        sourceSystemIdentifier.getEntityId(),
                        phoneTypeList));
    }

    /**
     * create UpdateCustomerRequestRoot
     * @param sourceSystemIdentifier identifier from input
     * @param updateCustomer customer data to update
     * @param operatorId operator identifier, may be null
     * @return UpdateCustomerRequestRoot
     */
    private UpdateCustomerRequestRoot createUpdateCustomerRequest(SourceSystemIdentifier sourceSystemIdentifier,
            UpdateCustomer updateCustomer, String operatorId) {
        // operatorId goes in as the third constructor argument, between the identifier values and
        // the payload; null means no operator was supplied.
        return new UpdateCustomerRequestRoot(
                new UpdateCustomerRequest(sourceSystemIdentifier.getSystemInstanceId(), sourceSystemIdentifier.getEntityId(), operatorId, updateCustomer));
    }

}
