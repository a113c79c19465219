/*
 * Request body for an update call: divisionID and accountNumber pick the customer, and customer
 * carries the UpdateCustomer changes. Jackson reads or writes it through the annotated constructor
 * and getters.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.update;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@SuppressWarnings("unused")
public class UpdateCustomerRequest implements Serializable {
    /**
     * A constant: getSystemID returns "Gateway" for every instance, since no constructor argument
     * sets it.
     */
    private final String systemID = "Gateway";
    private final String divisionID;
    private final String accountNumber;
    private final UpdateCustomer customer;

    @JsonCreator
    public UpdateCustomerRequest(@JsonProperty("divisionID") final String divisionID,
                                 @JsonProperty("accountNumber") final String accountNumber,
                                 @JsonProperty("customer") final UpdateCustomer customer ) {
        this.divisionID = divisionID;
        this.accountNumber = accountNumber;
        // Stored as given; a null customer leaves the request with no update payload attached.
        this.customer = customer;
    }

    public String getSystemID() {
        return systemID;
    }

    public String getDivisionID() {
        return divisionID;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public UpdateCustomer getCustomer() {
        return customer;
    }
}
