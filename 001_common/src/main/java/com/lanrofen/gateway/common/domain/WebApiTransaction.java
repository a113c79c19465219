/*
 * Per-request context that carries caller, host and base URL details with a Transaction, spawns
 * child contexts and records the final result.
 */
package com.lanrofen.gateway.common.domain;

public interface WebApiTransaction {

    String getApplicationId();

    String getRequestorUserId();

    String getHostName();

    String getWebApiBaseUrl();

    Transaction getTransaction();

    String getTransactionId();

    WebApiTransaction createChild(String childCategory);

    void markSuccessful();

    void markFallout();

    void markFailure();

    Long getStubResponseTimeInMillis(String category);
}
