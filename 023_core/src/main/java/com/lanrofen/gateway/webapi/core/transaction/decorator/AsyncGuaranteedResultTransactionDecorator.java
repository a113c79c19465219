package com.lanrofen.gateway.webapi.core.transaction.decorator;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Decorates an operation, allowing it to report parameters on the beginning of the operation and on the successful
 * completion of the operation and to fill in the completion status of the Transaction after the operation
 * completes. Completion status and results are communicated via the {@link Result} object.
 */
public class AsyncGuaranteedResultTransactionDecorator<I, O> extends AbstractTransactionDecorator<I, O>
        implements FunctionDecorator<I, CompletableFuture<Result<O>>> {

    public AsyncGuaranteedResultTransactionDecorator(WebApiTransaction parentWebApiTransaction, String category,
            TransactionReporter reporter, BiConsumer<WebApiTransaction, I> requestPropertyReporter,
            BiConsumer<WebApiTransaction, O> responsePropertyReporter) {
        super(parentWebApiTransaction, category, reporter, requestPropertyReporter, responsePropertyReporter);
    }

    @Override
    public Function<I, CompletableFuture<Result<O>>> decorate(Function<I, CompletableFuture<Result<O>>> target,
            WebApiTransaction webApiTransaction) {
        return (request) -> {
            // The request is reported synchronously, before the target starts its asynchronous
            // work.
            reportRequest(request);

            CompletableFuture<Result<O>> response = target.apply(request);

            // thenAccept runs only when the future completes normally, since failures are expected
            // to travel inside the Result. The original future is returned, not this stage, so
            // callers may see the Result before the transaction is marked and reported.
            response.thenAccept(this::completeTransaction);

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
