/*
 * Immutable holder that pairs a user message and a devops message with a transaction id, all set
 * once in the constructor and exposed only through getters.
 */
package com.lanrofen.gateway.webapi.core.exception;

public class WebApiError {

    private final String userMessage;
    private final String devopsMessage;
    private final String transactionId;

    public WebApiError(String userMessage, String devopsMessage, String transactionId) {
        this.userMessage = userMessage;
        this.devopsMessage = devopsMessage;
        this.transactionId = transactionId;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getDevopsMessage() {
        return devopsMessage;
    }

    public String getTransactionId() {
        return transactionId;
    }

}
