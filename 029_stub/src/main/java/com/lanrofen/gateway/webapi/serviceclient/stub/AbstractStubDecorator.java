package com.lanrofen.gateway.webapi.serviceclient.stub;

import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.function.Function;

/**
 * Answers in place of the decorated function, which is never called. The stub headers of the
 * request, read by {@link StubHeaderParser} for the transaction's category, may add a pause before
 * the answer or put an error in its place; subclasses give the answer itself.
 *
 * @param <I> request type
 * @param <O> response type
 */
public abstract class AbstractStubDecorator<I, O> implements FunctionDecorator<I, O> {

    private final StubHeaderParser stubHeaderParser = new StubHeaderParser(new DurationStrategyFactory(), new ErrorGenerator());

    /**
     * The headers are read once here, so the pause and the error are drawn once per transaction.
     */
    @Override
    public Function<I, O> decorate(Function<I, O> function, WebApiTransaction webApiTransaction) {
        Stub stub = stubHeaderParser.apply(webApiTransaction);
        return request -> {
            if (stub.getPause() != null) {
                try {
                    Thread.sleep(stub.getPause());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (stub.getException() != null) {
                throw stub.getException();
            }
            return createStubResponse(request, webApiTransaction);
        };
    }

    /**
     * @return the answer to the request
     */
    protected abstract O createStubResponse(I request, WebApiTransaction webApiTransaction);
}
