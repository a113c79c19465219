/*
 * Builds a StandardInputHeader for each transaction by combining the host address and name fixed
 * at construction with the transaction's application id, requestor user id and transaction id.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import com.lanrofen.gateway.common.domain.WebApiTransaction;

public class StandardInputHeaderFactory {
    private String hostAddress;
    private String hostName;

    public StandardInputHeaderFactory(String hostAddress, String hostName) {
        this.hostAddress = hostAddress;
        this.hostName = hostName;
    }

    /**
     * Each call returns a new header; a null transaction throws NullPointerException at its first
     * getter.
     */
    public StandardInputHeader createHeader(WebApiTransaction webApiTransaction) {
        StandardInputHeader standardInputHeader = new StandardInputHeader();
        standardInputHeader.setClientIp(hostAddress);
        standardInputHeader.setClientHostName(hostName);
        standardInputHeader.setClientCallingService(webApiTransaction.getApplicationId());
        standardInputHeader.setAuditUser(webApiTransaction.getRequestorUserId());
        standardInputHeader.setTransactionId(webApiTransaction.getTransactionId());
        return standardInputHeader;
    }
}
