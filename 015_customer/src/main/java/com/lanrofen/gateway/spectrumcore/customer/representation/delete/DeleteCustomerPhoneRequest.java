/*
 * Carries the divisionID, accountNumber and phoneTypeList for a delete-phone call. Jackson builds
 * it through the annotated constructor, and the getters read the values back.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation.delete;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class DeleteCustomerPhoneRequest implements Serializable {
    /**
     * This is a constant, not a constructor argument, so getSystemID returns "Gateway" for every
     * instance whatever the incoming JSON holds.
     */
    private final String systemID = "Gateway";
    private final String divisionID;
    private final String accountNumber;
    private final List<String> phoneTypeList;

    @JsonCreator
    public DeleteCustomerPhoneRequest(@JsonProperty("divisionID") final String divisionID,
                                      @JsonProperty("accountNumber") final String accountNumber,
                                      @JsonProperty("phoneTypeList") final List<String> phoneTypeList) {
        this.divisionID = divisionID;
        this.accountNumber = accountNumber;
        // The list reference is stored as passed, with no copy, so later changes by the caller
        // show through getPhoneTypeList. It is null when the property is absent.
        this.phoneTypeList = phoneTypeList;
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

    public List<String> getPhoneTypeList() {
        return phoneTypeList;
    }
}
