/*
 * Top-level account update request for the service-client layer: it extends
 * AbstractServiceInvocationRequest, supplies the LibraryInfo signature, and holds one
 * UpdateAccountRequest under the "updateAccountRequest" key. The nested Builder gathers a
 * division, an account number and optional fields, then builds the whole nesting in one call:
 * root, UpdateAccountRequest, UpdateAccount and a single BillingDetail.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.spectrumcore.account.LibraryInfo;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.Collections;

public class UpdateAccountRequestRoot extends AbstractServiceInvocationRequest {
    private final UpdateAccountRequest updateAccountRequest;

    @JsonCreator
    public UpdateAccountRequestRoot(@JsonProperty("updateAccountRequest") UpdateAccountRequest updateAccountRequest){
        this.updateAccountRequest = updateAccountRequest;
    }

    public UpdateAccountRequest getUpdateAccountRequest() {return updateAccountRequest;}

    @Override
    protected String librarySignature() {
        return LibraryInfo.getSignature();
    }

    /**
     * Division and account number are fixed by the constructor; the five with-methods are optional
     * and each returns this for chaining.
     */
    public static class Builder {
        private String divisionId;
        private String accountNumber;
        private ResponsibleParty responsibleParty;
        private BigDecimal ppvCreditLimit;
        private BillToAddress billToAddress;
        private String statementCode;
        private String paperlessFlag;

        public Builder(String divisionId, String accountNumber){
            this.divisionId = divisionId;
            this.accountNumber = accountNumber;
        }

        public Builder withResponsibleParty(ResponsibleParty responsibleParty){
            this.responsibleParty = responsibleParty;
            return this;
        }

        public Builder withPpvCreditLimit(BigDecimal ppvCreditLimit){
            this.ppvCreditLimit = ppvCreditLimit;
            return this;
        }
        public Builder withBillToAddress(BillToAddress billToAddress){
            this.billToAddress = billToAddress;
            return this;
        }
        public Builder withStatementCode(String statementCode){
            this.statementCode = statementCode;
            return this;
        }
        public Builder withPaperlessFlag(String paperlessFlag){
            this.paperlessFlag = paperlessFlag;
            return this;
        }

        /**
         * Always builds exactly one BillingDetail from the address, statement code and paperless
         * flag, even when none was set, and wraps it in a single-element list that cannot be
         * changed. Unset responsibleParty and ppvCreditLimit stay null, so UpdateAccount omits
         * them when written. Example: new Builder("D1", "123").withPaperlessFlag("Y").build()
         * gives billingDetails holding one entry built from a null address, a null statement code
         * and "Y".
         */
        public UpdateAccountRequestRoot build(){
            return new UpdateAccountRequestRoot(
                    new UpdateAccountRequest(divisionId,accountNumber,
                            new UpdateAccount(responsibleParty,ppvCreditLimit,
                                    Collections.singletonList(new BillingDetail.Builder()
                                            .withBillToAddress(billToAddress).withStatementCode(statementCode).withPaperlessFlag(paperlessFlag)
                                            .build()))));
        }

    }
}
