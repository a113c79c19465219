/*
 * Immutable request body for deleteCustomerPhone, carrying the division, the account and the phone
 * types to remove, plus a fixed system id.
 */
package com.lanrofen.gateway.spectrumcore.customer.deletecustomerphone.representation;

import java.util.List;

public class DeleteCustomerPhoneRequest {
    /**
     * Set to "Gateway" for every instance; the constructor cannot change it.
     */
    private final String systemID = "Gateway";
    /**
     * CustomerRequestFactory fills this with the source system instance id.
     */
    private final String divisionID;
    private final String accountNumber;
    private final List<String> phoneTypeList;

    public DeleteCustomerPhoneRequest(String divisionID, String accountNumber, List<String> phoneTypeList) {
        this.divisionID = divisionID;
        this.accountNumber = accountNumber;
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
