/*
 * Carries a failure raised by the target operation so it can be stored in the shared map and
 * thrown again to other requests with the same key. toSerializable captures the two messages, the
 * status code and the id of the originating transaction. The second constructor rebuilds a
 * throwable exception from that snapshot, tied to the current request's transaction rather than
 * the original one.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error;

import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

public class ConcurrentRequestFailureException extends AbstractFailureException {

    private static final long serialVersionUID = 1L;

    /**
     * Only the four values passed to super are carried over from the caught exception.
     */
    @SuppressWarnings("squid:S1699")
    public ConcurrentRequestFailureException(AbstractFailureException e) {

        super(e.getUserMessage(), e.getDevopsMessage(), e.getStatusCode(), e.getWebApiTransaction());
    }

    @SuppressWarnings("squid:S1699")
    public ConcurrentRequestFailureException(SerializableFailure cachedException,
        WebApiTransaction webApiTransaction) {

        super(cachedException.getUserMessage(), cachedException.getDevopsMessage(), cachedException.getStatusCode(),
            webApiTransaction);
    }

    /**
     * Stores the transaction id rather than the transaction itself; the transaction must be
     * non-null or getTransactionId cannot be called.
     */
    public SerializableFailure toSerializable() {

        return new SerializableFailure(getUserMessage(), getDevopsMessage(), getStatusCode(),
            getWebApiTransaction().getTransactionId());
    }

    public static class SerializableFailure extends AbstractSerializableTransactionAwareException {

        private static final long serialVersionUID = 1L;

        public SerializableFailure() {
        }

        public SerializableFailure(String userMessage, String devopsMessage, int statusCode, String transactionId) {

            super(userMessage, devopsMessage, statusCode, transactionId);
        }
    }
}
