/*
 * Carries a fallout raised by the target operation so it can be cached in the shared map and
 * thrown again to later requests with the same key. toSerializable reduces it to messages, status
 * code and the originating transaction id. The constructor taking a SerializableFallout rebuilds
 * the exception against the current request's transaction.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error;

import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

public class ConcurrentRequestFalloutException extends AbstractFalloutException {

    private static final long serialVersionUID = 1L;

    /**
     * Copies only messages, status code and transaction from the caught fallout.
     */
    @SuppressWarnings("squid:S1699")
    public ConcurrentRequestFalloutException(AbstractFalloutException e) {

        super(e.getUserMessage(), e.getDevopsMessage(), e.getStatusCode(), e.getWebApiTransaction());
    }

    @SuppressWarnings("squid:S1699")
    public ConcurrentRequestFalloutException(SerializableFallout cachedException,
        WebApiTransaction webApiTransaction) {

        super(cachedException.getUserMessage(), cachedException.getDevopsMessage(), cachedException.getStatusCode(),
            webApiTransaction);
    }

    /**
     * Needs a non-null transaction, since only its id goes into the snapshot.
     */
    public SerializableFallout toSerializable() {

        return new SerializableFallout(getUserMessage(), getDevopsMessage(), getStatusCode(),
            getWebApiTransaction().getTransactionId());
    }

    public static class SerializableFallout extends AbstractSerializableTransactionAwareException {

        private static final long serialVersionUID = 1L;

        @SuppressWarnings("unused")
        public SerializableFallout() {
        }

        /**
         * Private, so only the enclosing class, through toSerializable, can build a populated
         * snapshot.
         */
        private SerializableFallout(String userMessage, String devopsMessage, int statusCode, String transactionId) {

            super(userMessage, devopsMessage, statusCode, transactionId);
        }
    }
}
