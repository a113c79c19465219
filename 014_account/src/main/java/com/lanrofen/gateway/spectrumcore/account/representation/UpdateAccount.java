/*
 * Set of account changes: a responsible party, a ppvCreditLimit amount and a list of billing
 * details. Because of the NON_NULL rule, any field left null is left out of the serialized JSON,
 * so only the parts that were set are written.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UpdateAccount {

    private final ResponsibleParty responsibleParty;
    private final BigDecimal ppvCreditLimit;
    /**
     * The list reference is stored as passed, with no copy.
     */
    private final List<BillingDetail> billingDetails;

    /**
     * Package-private, so it can be called directly only from within this package, as
     * UpdateAccountRequestRoot.Builder does.
     */
    @JsonCreator
    UpdateAccount(@JsonProperty("responsibleParty") ResponsibleParty responsibleParty,
                         @JsonProperty("ppvCreditLimit") BigDecimal ppvCreditLimit,
                         @JsonProperty("billingDetails") List<BillingDetail> billingDetails) {
        this.responsibleParty = responsibleParty;
        this.ppvCreditLimit = ppvCreditLimit;
        this.billingDetails = billingDetails;
    }

    public ResponsibleParty getResponsibleParty() {return responsibleParty;}
    public BigDecimal getPpvCreditLimit() { return ppvCreditLimit;}
    public List<BillingDetail> getBillingDetails() { return billingDetails;}

}
