/*
 * Decides whether a request can skip the shared cache: either the configured strategy is
 * INDEPENDENT or the transaction's suppression header values contain "true".
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl;

import static com.lanrofen.gateway.webapi.requestcollapse.hazelcast.ConcurrentRequestHandling.SUPPRESSION_HEADER_NAME;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties.ConcurrentRequestStrategy;

class CacheUsage {

    /**
     * Either condition alone is enough; the header is checked only when the strategy is not
     * INDEPENDENT.
     */
    static boolean isUnnecessary(ConcurrentRequestStrategy strategy, WebApiTransaction webApiTransaction) {

        return ConcurrentRequestStrategy.INDEPENDENT.equals(strategy) || isSuppressed(webApiTransaction);
    }

    static boolean isSuppressed(WebApiTransaction webApiTransaction) {
        return webApiTransaction.getHeaderValues(SUPPRESSION_HEADER_NAME).contains("true");
    }
}
