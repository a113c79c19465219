package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error;

import java.io.Serializable;

/**
 * The Java-serializable form of a transaction-aware exception, as stored in the map. Only the id
 * of the transaction is kept, not the transaction itself.
 */
public abstract class AbstractSerializableTransactionAwareException implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userMessage;
    private String devopsMessage;
    private int statusCode;
    private String transactionId;

    protected AbstractSerializableTransactionAwareException() {
    }

    protected AbstractSerializableTransactionAwareException(String userMessage, String devopsMessage, int statusCode,
        String transactionId) {

        this.userMessage = userMessage;
        this.devopsMessage = devopsMessage;
        this.statusCode = statusCode;
        this.transactionId = transactionId;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getDevopsMessage() {
        return devopsMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
