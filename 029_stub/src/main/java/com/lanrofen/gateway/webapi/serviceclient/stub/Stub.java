package com.lanrofen.gateway.webapi.serviceclient.stub;

import com.lanrofen.gateway.webapi.core.exception.AbstractTransactionAwareException;

/**
 * What the stub headers ask of one stubbed call: a pause in milliseconds before answering, and an
 * exception to throw instead of the answer. Either may be null, meaning no pause or no error.
 */
class Stub {

    /**
     * Neither a pause nor an error: the stub answers at once.
     */
    static final Stub DISABLED = new Stub(null, null);

    private final Long pause;
    private final AbstractTransactionAwareException exception;

    Stub(Long pause, AbstractTransactionAwareException exception) {
        this.pause = pause;
        this.exception = exception;
    }

    Long getPause() {
        return pause;
    }

    AbstractTransactionAwareException getException() {
        return exception;
    }
}
