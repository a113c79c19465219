package com.lanrofen.gateway.webapi.core.transaction.decorator;

import com.lanrofen.gateway.webapi.core.function.FunctionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Decorates an operation, allowing it to report parameters on the beginning of the operation and on the successful
 * completion of the operation and to fill in the completion status of the Transaction after the operation
 * completes.
 */
public class ErrorPropagatingTransactionDecorator<I, O> extends AbstractTransactionDecorator<I, O>
        implements FunctionDecorator<I, O> {

    public ErrorPropagatingTransactionDecorator(WebApiTransaction parentWebApiTransaction, String category,
            TransactionReporter reporter, BiConsumer<WebApiTransaction, I> requestPropertyReporter,
            BiConsumer<WebApiTransaction, O> responsePropertyReporter) {
        super(parentWebApiTransaction, category, reporter, requestPropertyReporter, responsePropertyReporter);
    }

    @Override
    public Function<I, O> decorate(Function<I, O> target, WebApiTransaction webApiTransaction) {

        return (request) -> {
            reportRequest(request);

            try {
                O response = target.apply(request);

                // This runs inside the try, so an exception from response reporting is also
                // handled as a failure, after the transaction was already marked successful.
                handleResponse(response);

                return response;
            } catch (RuntimeException e) {
                handleException(e);

                throw e;
            }
        };
    }
}
