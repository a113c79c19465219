/*
 * Holds the inner request payload: a division and an account number from JSON or from the Builder,
 * plus a fixed system ID.
 */
package com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.representation;

import com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.LibraryInfo;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetSoloIdentifiersRequest extends AbstractServiceInvocationRequest implements Serializable {
    /**
     * Set to "Gateway" for every instance because it is not a constructor parameter; it is exposed
     * through getSystemID next to the other two fields.
     */
    private final String systemID;
    private final String divisionID;
    private final String accountNumber;

    @JsonCreator
    public GetSoloIdentifiersRequest(
            @JsonProperty("divisionID") String divisionID,
            @JsonProperty("accountNumber") String accountNumber
    ) {
        this.systemID = "Gateway";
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
    
    /**
     * Returns the same LibraryInfo signature as the request root.
     */
    protected String librarySignature() {
        return LibraryInfo.getSignature();
    }
}
