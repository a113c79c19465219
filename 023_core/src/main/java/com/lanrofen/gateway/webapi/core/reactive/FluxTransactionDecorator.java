/*
 * Adapts the transaction decorator base to a streaming response. The request is reported once, and
 * each emitted item has its properties reported through handleItem. The transaction is then closed
 * through either handleCompletion or handleError. Completion passes null to handleResponse because
 * a stream has no single response object; the item properties were already reported one by one.
 */
package com.lanrofen.gateway.webapi.core.reactive;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.decorator.AbstractTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;

import java.util.function.BiConsumer;

public class FluxTransactionDecorator<I, O> extends AbstractTransactionDecorator<I, O>{

    public FluxTransactionDecorator(WebApiTransaction parentWebApiTransaction,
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

    public void handleItem(O responseItem){
        this.reportResponseProperties(responseItem);
    }

    public void handleCompletion(){
        this.handleResponse(null);
    }
}
