/*
 * Immutable holder for the identifiers returned by the remote call: source account keys, their
 * SOLO counterparts, billing station codes and a source FTA code. Jackson builds it through the
 * annotated constructor and matches JSON keys to parameters by name. The order of the thirteen
 * parameters therefore matters only to Java callers such as createStubResponse. Unknown keys are
 * skipped, and absent keys leave their fields null.
 */
package com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetSoloIdentifiersResponse implements Serializable {
    private final String uCAN;
    private final String divisionID;
    private final String accountNumber;
    private final String locationNumber;
    private final String customerNumber;

    /**
     * SOLO-side identifiers; the stub fills soloAccountNumber and soloLocationNumber but leaves
     * soloPartyID null.
     */
    private final String soloAccountNumber;
    private final String soloLocationNumber;
    private final String soloPartyID;

    /**
     * Three station levels plus an ID, kept as independent strings; nothing here checks that they
     * are consistent with each other.
     */
    private final String billingStationLevel0Code;
    private final String billingStationLevel1Code;
    private final String billingStationLevel2Code;
    private final String billingStationID;
    
    private final String sourceFTACode;

    /**
     * Keys must match these names exactly, including case: under default Jackson matching, a key
     * "ucan" would not fill uCAN.
     */
    @JsonCreator
    public GetSoloIdentifiersResponse(
            @JsonProperty("uCAN") String uCAN,
            @JsonProperty("divisionID") String divisionID,
            @JsonProperty("accountNumber") String accountNumber,
            @JsonProperty("locationNumber") String locationNumber,
            @JsonProperty("customerNumber") String customerNumber,
            @JsonProperty("soloAccountNumber") String soloAccountNumber,
            @JsonProperty("soloLocationNumber") String soloLocationNumber,
            @JsonProperty("soloPartyID") String soloPartyID,
            @JsonProperty("billingStationLevel0Code") String billingStationLevel0Code,
            @JsonProperty("billingStationLevel1Code") String billingStationLevel1Code,
            @JsonProperty("billingStationLevel2Code") String billingStationLevel2Code,
            @JsonProperty("billingStationID") String billingStationID,
            @JsonProperty("sourceFTACode") String sourceFTACode) {
        this.uCAN = uCAN;
        this.divisionID = divisionID;
        this.accountNumber = accountNumber;
        this.locationNumber = locationNumber;
        this.customerNumber = customerNumber;
        this.soloAccountNumber = soloAccountNumber;
        this.soloLocationNumber = soloLocationNumber;
        this.soloPartyID = soloPartyID;
        this.billingStationLevel0Code = billingStationLevel0Code;
        this.billingStationLevel1Code = billingStationLevel1Code;
        this.billingStationLevel2Code = billingStationLevel2Code;
        this.billingStationID = billingStationID;
        this.sourceFTACode = sourceFTACode;
        
    }

    /**
     * Named getuCAN rather than getUCAN because Jackson lowercases leading capitals when deriving
     * property names. getUCAN would serialize as "ucan", while this name keeps "uCAN", matching
     * the constructor key.
     */
    public String getuCAN() {
        return uCAN;
    }

    public String getDivisionID() {
        return divisionID;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getLocationNumber() {
        return locationNumber;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getSoloAccountNumber() {
        return soloAccountNumber;
    }

    public String getSoloLocationNumber() {
        return soloLocationNumber;
    }

    public String getSoloPartyID() {
        return soloPartyID;
    }

    public String getBillingStationLevel0Code() {
        return billingStationLevel0Code;
    }

    public String getBillingStationLevel1Code() {
        return billingStationLevel1Code;
    }

    public String getBillingStationLevel2Code() {
        return billingStationLevel2Code;
    }

    public String getBillingStationID() {
        return billingStationID;
    }

	/**
	 * Null whenever the key is absent from the response, and always null in the stub.
	 */
	public String getSourceFTACode() {
		return sourceFTACode;
	}

	
}
