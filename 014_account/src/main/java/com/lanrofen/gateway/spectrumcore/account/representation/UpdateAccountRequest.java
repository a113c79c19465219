/*
 * Request body for an account update that names the division and account number and wraps the
 * UpdateAccount changes to apply.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateAccountRequest {
    /**
     * Set to the constant "Gateway" for every instance and never taken from the constructor;
     * getSystemID returns it.
     */
    private final String systemID = "Gateway";
    private final String divisionID;
    private final String accountNumber;
    private final UpdateAccount account;

    @JsonCreator
    public UpdateAccountRequest(@JsonProperty("divisionID") String divisionID,
                                @JsonProperty("accountNumber") String accountNumber,
                                @JsonProperty("account") UpdateAccount account){
        this.divisionID = divisionID;
        this.accountNumber = accountNumber;
        this.account = account;
    }

    public String getSystemID() {return systemID;}
    public String getDivisionID() {return divisionID;}
    public String getAccountNumber() {return accountNumber;}
    public UpdateAccount getAccount() {return account;}

}
