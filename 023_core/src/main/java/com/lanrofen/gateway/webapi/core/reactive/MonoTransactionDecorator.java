/*
 * Adapts the transaction decorator base to a single-valued result. handleRequest reports the
 * request, and the outcome then reaches the base either as an exception through handleError or as
 * the value through handleSuccess. Unlike the Flux variant, the value itself is passed to
 * handleResponse rather than null.
 */
package com.lanrofen.gateway.webapi.core.reactive;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.decorator.AbstractTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;

import java.util.function.BiConsumer;

public class MonoTransactionDecorator<I, O> extends AbstractTransactionDecorator<I, O> {

    public MonoTransactionDecorator(WebApiTransaction parentWebApiTransaction,
                                    String category,
                                    TransactionReporter reporter,
                                    BiConsumer<WebApiTransaction, I> requestPropertyReporter,
                                    BiConsumer<WebApiTransaction, O> responsePropertyReporter) {
        super(parentWebApiTransaction, category, reporter, requestPropertyReporter, responsePropertyReporter);
    }

    public void handleRequest(I request){
        this.reportRequest(request);
    }

    public void handleError(Throwable e){
        this.handleException(e);
    }

    public void handleSuccess(O response){
        this.handleResponse(response);
    }
}
