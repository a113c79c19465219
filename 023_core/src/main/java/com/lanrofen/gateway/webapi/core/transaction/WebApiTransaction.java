package com.lanrofen.gateway.webapi.core.transaction;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An instance containing request specific information. Passed around through each layer, this provides information
 * helpful for debugging. Will generally be unique per request and thus not well suited to making decisions about
 * caching calls to services, DAOs, etc.
 */
public class WebApiTransaction {

    /**
     * The 'user' id that gets used when no user information has been specified, i.e. 'anonymous'.
     */
    public static final String ANONYMOUS_USER = "ANONYMOUS";

    /**
     * The underlying Transaction object used for transaction tracking.
     */
    private final Transaction transaction;

    /**
     * The application id making the request.
     */
    private final String applicationId;
    
    /**
     * The user id (or service id, etc) making the request.
     */
    private final String requestorUserId;
    
    /**
     * Proof that the requestor is authorized to operate on a given resource item.
     */
    private final String resourceItemAuthorizationEvidence;

    /**
     * The name of the host (application server) handling the request.
     */
    private final String hostName;
    
    /**
     * The base url that the UI accessed to execute the request.
     */
    private final URI webApiBaseUrl;

    /**
     * A map of all request headers, where the key is the lower case header name and the value is the list of string
     * values for that header.
     */
    private final Map<String, List<String>> allHeaders;

    /**
     * ConcurrentHashMap rejects null keys and values, so addDatum and addData throw
     * NullPointerException for either. Data is not carried over by createChild; each child starts
     * with an empty map.
     */
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    protected WebApiTransaction(
            Transaction transaction,
            String applicationId,
            String userId,
            String resourceItemAuthorizationEvidence,
            String hostname,
            URI webApiBaseUrl,
            Map<String, List<String>> allHeaders) {
        this.transaction = transaction;
        this.applicationId = applicationId;
        this.requestorUserId = userId;
        this.resourceItemAuthorizationEvidence = resourceItemAuthorizationEvidence;
        this.hostName = hostname;
        this.webApiBaseUrl = webApiBaseUrl;
        this.allHeaders = allHeaders;
    }

    /**
     * The {@link Transaction} object used for transaction tracking.
     * 
     * @return The {@link Transaction}
     */
    public Transaction getTransaction() {
        return transaction;
    }

    /**
     * The unique identifier for the transaction.
     * 
     * @return the transaction id
     */
    public String getTransactionId() {
        return transaction.getSelf().toString();
    }

    /**
     * Creates a new WebApiTransaction that is the same as the current one, except with the child Transaction object
     * that is appropriate for the provided category.
     *
     * @param childCategory The category to use for the child transaction.
     * @return the new WebApiTransaction object
     */
    public WebApiTransaction createChild(String childCategory) {
        // Only the Transaction is new. The child shares this instance's identity fields and the
        // same unmodifiable header map, but starts with empty data.
        return new WebApiTransaction(transaction.createChild(childCategory), applicationId, requestorUserId,
                resourceItemAuthorizationEvidence, hostName, webApiBaseUrl,
                allHeaders);
    }
    
    /**
     * Tells the underlying Transaction object that it should mark itself as complete with a status of 'SUCCESS'.
     */
    public void markSuccessful() {
        transaction.markComplete("SUCCESS");
    }

    /**
     * Tells the underlying Transaction object that it should mark itself as complete with a status of 'FALLOUT'.
     */
    public void markFallout() {
        transaction.markComplete("FALLOUT");
    }

    /**
     * Tells the underlying Transaction object that it should mark itself as complete with a status of 'FAILURE'.
     */
    public void markFailure() {
        transaction.markComplete("FAILURE");
    }

    /**
     * The application id making the request.
     * 
     * @return The application id making the request
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * The user id (or service id, etc) making the request.
     * 
     * @return The user id (or service id, etc) making the request
     */
    public String getRequestorUserId() {
        return requestorUserId;
    }
    
    /**
     * Proof that the requestor is authorized to operate on a given resource item.
     * 
     * @return resource item authorization evidence
     */
    public String getResourceItemAuthorizationEvidence() {
        return resourceItemAuthorizationEvidence;
    }

    /**
     * The name of the host (application server) handling the request.
     * 
     * @return The name of the host (application server) handling the request
     */
    public String getHostName() {
        return hostName;
    }
    
    /**
     * The base url of the UI application making the calls to the web api layer.
     * 
     * @return The base url of the UI application making the calls to the web api layer
     */
    public URI getWebApiBaseUrl() {
        return webApiBaseUrl;
    }
    
    /**
     * Returns a map of all request headers, where the key is the lower case header name and the value is the list
     * of string values for that header.
     * 
     * @return A map of all request headers.
     */
    public Map<String, List<String>> getAllHeaders() {
        return allHeaders;
    }

    /**
     * Returns the list of String values for the provided header name in the HTTP request.
     *
     * @param headerName The case insensitive header name
     * @return The list of String values for the provided header name, or an empty list if there are none.
     */
    public List<String> getHeaderValues(String headerName) {
        List<String> headers = null;

        // Blank or null names give an empty list rather than failing. The name is lower-cased
        // because the builder stores every key lower-cased, so "Accept" and "ACCEPT" find the same
        // entry.
        if (StringUtils.isNotBlank(headerName)) {
            headers = allHeaders.get(headerName.toLowerCase());
        }

        // Never returns null; a missing header gives an immutable empty list.
        return (headers == null) ? Collections.emptyList() : headers;
    }

    public Map<String, Object> getData() {
        // Read-only view backed by the live map, so data added later still shows through it.
        return Collections.unmodifiableMap(data);
    }

    public void addDatum(String key, Object value) {
        data.put(key, value);
    }

    public void addData(Map<String, Object> data) {
        this.data.putAll(data);
    }

    @Override
    public boolean equals(Object obj) {
        // Reflection compares every field, the data map included, so equality and the hash code
        // change as data is added.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        // The output lists every field, including the headers and the authorization evidence.
        return ToStringBuilder.reflectionToString(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder for creating {@link WebApiTransaction} instances.
     */
    public static class Builder {

        private Transaction transaction;
        private String applicationId;
        private String requestorUserId;
        private String resourceItemAuthorizationEvidence;
        private String hostName;
        private URI webApiBaseUrl;
        private Map<String, List<String>> allHeaders = new HashMap<>();

        public Builder withTransaction(Transaction transaction) {
            this.transaction = transaction;
            return this;
        }

        public Builder withApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder withRequestorUserId(String requestorUserId) {
            this.requestorUserId = requestorUserId;
            return this;
        }

        public Builder withResourceItemAuthorizationEvidence(String resourceItemAuthorizationEvidence) {
            this.resourceItemAuthorizationEvidence = resourceItemAuthorizationEvidence;
            return this;
        }

        public Builder withHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }
        
        public Builder withWebApiBaseUrl(URI webApiBaseUrl) {
            this.webApiBaseUrl = webApiBaseUrl;
            return this;
        }
        
        public Builder withHeaderValues(String name, List<String> values) {
            if (StringUtils.isNotBlank(name)) {
                // Blank or null names are dropped without error. Names differing only in case
                // share one key, so the last call wins.
                allHeaders.put(name.toLowerCase(), values);
            }

            return this;
        }

        public WebApiTransaction build() {
            // The Transaction is the only required value; every other field may stay null.
            if (transaction == null) {
                throw new IllegalStateException(
                        "Cannot build a WebApiTransaction without a Transaction object");
            }

            // Only null falls back to ANONYMOUS_USER; an empty or blank id is kept as given.
            String userId = (requestorUserId == null) ? ANONYMOUS_USER : requestorUserId;

            // The unmodifiable wrapper is a view of the builder's map, so headers added through
            // this builder after build() also appear in the built instance.
            return new WebApiTransaction(transaction, applicationId, userId, resourceItemAuthorizationEvidence,
                    hostName, webApiBaseUrl, Collections.unmodifiableMap(allHeaders));
        }
    }
}
