/*
 * Builds the request bodies for the customer calls: updates of the security code, contact details
 * or authorized users, fetching a customer, and deleting phones by type. Every body is keyed by
 * the system instance id and entity id read from the given SourceSystemIdentifier, so a null
 * identifier fails with a NullPointerException. All three update builders go through one private
 * helper that wraps an UpdateCustomer in a request and a root. The class holds no state, so one
 * instance can serve every caller.
 */
package com.lanrofen.gateway.spectrumcore.customer.invocation;

import com.lanrofen.gateway.common.identifier.SourceSystemIdentifier;
import com.lanrofen.gateway.spectrumcore.customer.representation.Phone;
import com.lanrofen.gateway.spectrumcore.customer.representation.delete.DeleteCustomerPhoneRequest;
import com.lanrofen.gateway.spectrumcore.customer.representation.delete.DeleteCustomerPhoneRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.representation.get.GetCustomerRequest;
import com.lanrofen.gateway.spectrumcore.customer.representation.get.GetCustomerRequestRoot;
import com.lanrofen.gateway.spectrumcore.customer.representation.update.UpdateCustomer;
import com.lanrofen.gateway.spectrumcore.customer.representation.update.UpdateCustomerRequest;
import com.lanrofen.gateway.spectrumcore.customer.representation.update.UpdateCustomerRequestRoot;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CustomerRequestFactory
{
    /**
     * Only the security code and customer type are set on the UpdateCustomer, and the caller gets
     * the inner request rather than the root.
     */
    public UpdateCustomerRequest createSecurityCodeUpdateRequest(SourceSystemIdentifier sourceSystemIdentifier,
                                                        String securityCode, String customerType)
    {
        UpdateCustomer updateCustomer = new UpdateCustomer.Builder()
                .withSecurityCode(securityCode)
                .withCustomerType(customerType)
                .build();

        return createUpdateCustomerRequest(sourceSystemIdentifier, updateCustomer).getUpdateCustomerRequest();
    }

    public UpdateCustomerRequest createContactInformationUpdateRequest(SourceSystemIdentifier sourceSystemIdentifier,
                                                              String emailAddress, String primaryPhone,
                                                              String secondaryPhone, String customerType)
    {
        // The primary phone is always added with type Home, even when it is null or empty; only
        // the secondary phone is checked.
        List<Phone> phones = new ArrayList<>();
        phones.add(new Phone(primaryPhone, "Home"));

        // isEmpty is true for both null and "", so a secondary of "" yields a one-item list
        // holding just the Home phone, while "x" adds a second item typed Business.
        if(!StringUtils.isEmpty(secondaryPhone))
        {
            phones.add(new Phone(secondaryPhone, "Business"));
        }

        UpdateCustomer updateCustomer = new UpdateCustomer.Builder()
                .withEmailAddress(emailAddress)
                .withPhoneNumbers(phones)
                .withCustomerType(customerType)
                .build();

        return createUpdateCustomerRequest(sourceSystemIdentifier, updateCustomer).getUpdateCustomerRequest();
    }

    public UpdateCustomerRequestRoot createAuthorizedUsersUpdateRequest(SourceSystemIdentifier sourceSystemIdentifier,
                                                                        List<String> authorizedUsers)
    {
        UpdateCustomer updateCustomer = new UpdateCustomer.Builder()
                .withAuthorizedUsers(authorizedUsers)
                .build();

        // Unlike the other two update builders, this one returns a root, made by unwrapping the
        // helper's root and wrapping its request in a new one.
        return new UpdateCustomerRequestRoot(createUpdateCustomerRequest(sourceSystemIdentifier, updateCustomer).getUpdateCustomerRequest());
    }

    public GetCustomerRequestRoot createGetCustomerRequest(SourceSystemIdentifier sourceSystemIdentifier)
    {
        return new GetCustomerRequestRoot(new GetCustomerRequest(sourceSystemIdentifier.getSystemInstanceId(),
                sourceSystemIdentifier.getEntityId()));
    }

    public DeleteCustomerPhoneRequestRoot createDeleteCustomerPhoneRequest(SourceSystemIdentifier sourceSystemIdentifier,
                                                                           List<String> phoneTypeList)
    {
        return new DeleteCustomerPhoneRequestRoot(new DeleteCustomerPhoneRequest(sourceSystemIdentifier.getSystemInstanceId(),
                sourceSystemIdentifier.getEntityId(), phoneTypeList));
    }

    /**
     * The root built here is the type UpdateCustomerInvocation posts; the other update builders
     * return only its inner request.
     */
    private UpdateCustomerRequestRoot createUpdateCustomerRequest(SourceSystemIdentifier sourceSystemIdentifier, UpdateCustomer updateCustomer)
    {
        return new UpdateCustomerRequestRoot(new UpdateCustomerRequest(sourceSystemIdentifier.getSystemInstanceId(),
                sourceSystemIdentifier.getEntityId(), updateCustomer));
    }
}
