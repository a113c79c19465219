package com.lanrofen.gateway.webapi.core.transaction.decorator;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Decorates an operation, allowing it to report parameters on the beginning of the operation and on the successful
 * completion of the operation and to fill in the completion status of the Transaction after the operation
 * completes. Completion status and results are communicated via the {@link Result} object.
 */
public class GuaranteedResultTransactionDecorator<I, O> extends AbstractTransactionDecorator<I, O>
        implements FunctionDecorator<I, Result<O>> {

    public GuaranteedResultTransactionDecorator(WebApiTransaction parentWebApiTransaction, String category,
            TransactionReporter reporter, BiConsumer<WebApiTransaction, I> requestPropertyReporter,
            BiConsumer<WebApiTransaction, O> responsePropertyReporter) {
        super(parentWebApiTransaction, category, reporter, requestPropertyReporter, responsePropertyReporter);
    }

    @Override
    public Function<I, Result<O>> decorate(Function<I, Result<O>> target,
            WebApiTransaction webApiTransaction) {
        return (request) -> {
            reportRequest(request);

            // Failures are expected inside the Result; an exception thrown by the target
            // propagates without the child transaction being marked.
            Result<O> response = target.apply(request);

            // This runs synchronously before returning, so the transaction is already marked and
            // reported when the caller receives the Result.
            completeTransaction(response);

            return response;
        };
    }

    private void completeTransaction(Result<O> result) {
        if (result.hasException()) {
            handleException(result.getException());
        } else {
            handleResponse(result.getValue());
        }
    }

}
