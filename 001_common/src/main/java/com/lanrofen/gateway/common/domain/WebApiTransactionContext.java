/*
 * Keeps request details in final fields around a mutable Transaction. The mark methods set that
 * transaction's end time and result. createChild copies every request detail and the same stub
 * timing map into a new context whose Transaction keeps the root and takes this one's self as
 * parent.
 */
package com.lanrofen.gateway.common.domain;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class WebApiTransactionContext implements WebApiTransaction {

    public static final String ANONYMOUS_USER = "ANONYMOUS";

    private final String applicationId;
    private final String requestorUserId;
    private final String hostName;
    private final String webApiBaseUrl;

    private final Transaction transaction;
    /**
     * getStubResponseTimeInMillis reads this map by category and returns null for an absent
     * category. The same map reference passes to every child.
     */
    private final Map<String, Long> stubResponseTimesByCategory;

    public WebApiTransactionContext(String applicationId,
                                    String requestorUserId,
                                    String hostName,
                                    String webApiBaseUrl,
                                    Transaction transaction,
                                    Map<String, Long> stubResponseTimesByCategory) {

        this.applicationId = applicationId;
        this.requestorUserId = requestorUserId;
        this.hostName = hostName;
        this.webApiBaseUrl = webApiBaseUrl;
        this.transaction = transaction;
        this.stubResponseTimesByCategory = stubResponseTimesByCategory;
    }

    @Override
    public String getApplicationId() {
        return this.applicationId;
    }

    @Override
    public String getRequestorUserId() {
        return this.requestorUserId;
    }

    @Override
    public String getHostName() {
        return this.hostName;
    }

    @Override
    public String getWebApiBaseUrl() {
        return this.webApiBaseUrl;
    }

    @Override
    public String getTransactionId() {
        return this.transaction.getSelf()
                .toString();
    }

    @Override
    public Transaction getTransaction() {
        return this.transaction;
    }

    /**
     * The child Transaction gets a new self id, a start of now and a fingerprint derived from this
     * one's fingerprint and the child category.
     */
    @Override
    public WebApiTransaction createChild(String childCategory) {

        return new WebApiTransactionContext(
                this.applicationId,
                this.requestorUserId,
                this.hostName,
                this.webApiBaseUrl,
                this.transaction.createChild(childCategory),
                this.stubResponseTimesByCategory);
    }

    /**
     * Nothing blocks a second mark call, which overwrites the end time and result.
     */
    @Override
    public void markSuccessful() {
        this.transaction.markComplete(Transaction.SUCCESS);
    }

    @Override
    public void markFallout() {
        this.transaction.markComplete(Transaction.FALLOUT);
    }

    @Override
    public void markFailure() {
        this.transaction.markComplete(Transaction.FAILURE);
    }

    @Override
    public Long getStubResponseTimeInMillis(String category) {
        return this.stubResponseTimesByCategory.get(category);
    }

    /**
     * Compares all fields by reflection. The Transaction's own equals ignores start, end and
     * result, so contexts with the same ids, details and map match whatever their completion
     * state.
     */
    @SuppressWarnings({"NullableProblems"})
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
