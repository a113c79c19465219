package com.lanrofen.gateway.webapi.requestcollapse.hazelcast;

/**
 * A header value of exactly "true" bypasses collapsing and caching for that request.
 */
public interface ConcurrentRequestHandling {

    /** The name of the non-standard header used to suppress API cache entries */
    String SUPPRESSION_HEADER_NAME = "X-Charter-Suppress-API-Cache";

    RequestConcurrencyProperties getRequestConcurrency();

    void setRequestConcurrency(RequestConcurrencyProperties requestConcurrency);
}
