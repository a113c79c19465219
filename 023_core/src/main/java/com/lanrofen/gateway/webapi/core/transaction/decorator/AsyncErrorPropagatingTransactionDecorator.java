package com.lanrofen.gateway.webapi.core.transaction.decorator;

import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Decorates an operation, allowing it to report parameters on the beginning of the operation and on the successful
 * completion of the operation and to fill in the completion status of the Transaction after the operation
 * completes.
 */
public class AsyncErrorPropagatingTransactionDecorator<I, O> extends AbstractTransactionDecorator<I, O>
        implements FunctionDecorator<I, CompletableFuture<O>> {

    public AsyncErrorPropagatingTransactionDecorator(WebApiTransaction parentWebApiTransaction, String category,
            TransactionReporter reporter, BiConsumer<WebApiTransaction, I> requestPropertyReporter,
            BiConsumer<WebApiTransaction, O> responsePropertyReporter) {
        super(parentWebApiTransaction, category, reporter, requestPropertyReporter, responsePropertyReporter);
    }

    @Override
    public Function<I, CompletableFuture<O>> decorate(Function<I, CompletableFuture<O>> target,
            WebApiTransaction webApiTransaction) {

        return (request) -> {
            // The request is reported synchronously, before the target starts its asynchronous
            // work.
            reportRequest(request);

            // whenComplete returns a new stage that completes with the same value or exception
            // only after completeTransaction runs. Callers therefore see the outcome only once the
            // transaction is marked. The exception may arrive wrapped in CompletionException;
            // handleException unwraps it.
            return target.apply(request).whenComplete(this::completeTransaction);
        };
    }

    private void completeTransaction(O targetResponse, Throwable exception) {
        if (exception != null) {
            handleException(exception);
        } else {
            handleResponse(targetResponse);
        }
    }

}
