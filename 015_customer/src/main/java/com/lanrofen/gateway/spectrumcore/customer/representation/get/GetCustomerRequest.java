/*
 * Request body for fetching one customer, keyed by divisionID and accountNumber.
 * GetCustomerRequestRoot wraps it and builds its toString from these two values.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.get;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@SuppressWarnings("unused")
public class GetCustomerRequest implements Serializable {
    /**
     * No constructor argument sets this, so every instance reports "Gateway" from getSystemID
     * regardless of the JSON it was read from.
     */
    private final String systemID = "Gateway";
    private final String divisionID;
    private final String accountNumber;

    @JsonCreator
    public GetCustomerRequest(@JsonProperty("divisionID") final String divisionID,
                              @JsonProperty("accountNumber") final String accountNumber) {
        this.divisionID = divisionID;
        this.accountNumber = accountNumber;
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
}
