/*
 * Update payload for a customer's phones, email address, security code, type and authorized users.
 * Callers can fill it field by field through the nested Builder, whose build passes the collected
 * values to the Jackson constructor. With NON_NULL inclusion, any field left null is dropped from
 * the serialized JSON instead of being written as null.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.update;

import com.lanrofen.gateway.spectrumcore.customer.representation.Phone;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * For example, a Builder given only withEmailAddress serializes to an object that holds just
 * emailAddress.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateCustomer implements Serializable {
    private final List<Phone> phone;
    private final String emailAddress;
    private final String securityCode;
    /**
     * A plain String here, whereas GetCustomer reads customerType as a CustomerType.
     */
    private final String customerType;
    private final List<String> authorizedUsers;

    @JsonCreator
    public UpdateCustomer(@JsonProperty("phone") final List<Phone> phone,
                          @JsonProperty("emailAddress") final String emailAddress,
                          @JsonProperty("securityCode") final String securityCode,
                          @JsonProperty("customerType") final String customerType,
                          @JsonProperty("authorizedUsers") final List<String> authorizedUsers
    ) {
        this.phone = phone;
        this.emailAddress = emailAddress;
        this.securityCode = securityCode;
        this.customerType = customerType;
        this.authorizedUsers = authorizedUsers;
    }

    public List<Phone> getPhone() {
        return phone;
    }

    public String getEmailAddress() { return emailAddress; }

    public String getSecurityCode() {return securityCode;}

    public List<String> getAuthorizedUsers() {
        return authorizedUsers;
    }

    public String getCustomerType() {
        return customerType;
    }

    /**
     * Each with method overwrites its field and returns the same Builder, so calls chain, and
     * fields left unset stay null. build may run more than once, and every result shares the same
     * list references.
     */
    public static class Builder {
        List<Phone> phone;
        String emailAddress;
        String securityCode;
        String customerType;
        List<String> authorizedUsers;

        public Builder withCustomerType(final String customerType) {
            this.customerType = customerType;
            return this;
        }

        /**
         * Sets the value that is serialized under the JSON key "phone".
         */
        public Builder withPhoneNumbers(final List<Phone> phones) {
            this.phone = phones;
            return this;
        }

        public Builder withEmailAddress(final String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder withSecurityCode(final String securityCode) {
            this.securityCode = securityCode;
            return this;
        }

        public Builder withAuthorizedUsers(final List<String> authorizedUsers) {
            this.authorizedUsers = authorizedUsers;
            return this;
        }

        public UpdateCustomer build() {
            // The argument order must match the constructor's parameter order. Swapping the String
            // arguments would still compile but put the values under the wrong keys.
            return new UpdateCustomer(phone, emailAddress, securityCode, customerType, authorizedUsers);
        }
    }
}
