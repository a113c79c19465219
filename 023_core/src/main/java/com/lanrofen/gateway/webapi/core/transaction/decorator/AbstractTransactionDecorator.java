/*
 * Tracks one decorated operation as a child transaction: the constructor derives the child from
 * the parent under the given category, and every later status and report goes to that child.
 * Subclasses call reportRequest before running the target, then handleResponse on success or
 * handleException on failure. Both outcomes set the child's completion status and send a report
 * through the shared TransactionReporter. Either property reporter may be null and is then
 * skipped.
 */
package com.lanrofen.gateway.webapi.core.transaction.decorator;

import com.lanrofen.gateway.webapi.core.exception.AbstractTransactionAwareException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;

import java.util.concurrent.CompletionException;
import java.util.function.BiConsumer;

public abstract class AbstractTransactionDecorator<I, O> {

    private final WebApiTransaction webApiTransaction;
    private final TransactionReporter reporter;
    private final BiConsumer<WebApiTransaction, I> requestPropertyReporter;
    private final BiConsumer<WebApiTransaction, O> responsePropertyReporter;

    public AbstractTransactionDecorator(
            WebApiTransaction parentWebApiTransaction,
            String category,
            TransactionReporter reporter,
            BiConsumer<WebApiTransaction, I> requestPropertyReporter,
            BiConsumer<WebApiTransaction, O> responsePropertyReporter) {
        this.webApiTransaction = parentWebApiTransaction.createChild(category);
        this.reporter = reporter;
        this.requestPropertyReporter = requestPropertyReporter;
        this.responsePropertyReporter = responsePropertyReporter;
    }

    public WebApiTransaction getWebApiTransaction() {
        return webApiTransaction;
    }

    protected void reportRequest(I request) {
        if (requestPropertyReporter != null) {
            requestPropertyReporter.accept(webApiTransaction, request);
        }
        reporter.report("Starting operation", webApiTransaction);
    }

    protected void handleResponse(O response) {
        // Status is set before the response reporter and the completion report run, so both see a
        // transaction that is already complete.
        webApiTransaction.markSuccessful();
        reportResponseProperties(response);
        reporter.report("Completing operation", webApiTransaction);
    }

    protected void reportResponseProperties(O response) {
        if (responsePropertyReporter != null) {
            responsePropertyReporter.accept(webApiTransaction, response);
        }
    }

    protected void handleException(Throwable e) {
        // Async futures wrap the real failure in CompletionException, so recursing on its cause
        // classifies and reports the underlying exception rather than the wrapper.
        if (e instanceof CompletionException) {
            handleException(e.getCause());
        } else {
            if (e instanceof AbstractTransactionAwareException) {
                AbstractTransactionAwareException txAwareException = (AbstractTransactionAwareException) e;

                // Transaction-aware exceptions choose between FALLOUT and FAILURE; any other
                // throwable counts as FAILURE.
                if (txAwareException.isFallout()) {
                    webApiTransaction.markFallout();
                } else {
                    webApiTransaction.markFailure();
                }
            } else {
                webApiTransaction.markFailure();
            }

            reportException(e);
        }
    }

    /**
     * Walks the cause chain from the outermost exception inward, e.g. an IllegalStateException
     * "bad" caused by an IOException "closed" yields "(IllegalStateException: bad) -->
     * (IOException: closed)".
     */
    private void reportException(Throwable exception) {
        StringBuilder messageBuilder = new StringBuilder();

        while (exception.getCause() != null) {
            messageBuilder.append(String.format("(%s: %s) --> ", exception.getClass().getSimpleName(), exception
                    .getLocalizedMessage()));
            exception = exception.getCause();
        }

        messageBuilder.append(String.format("(%s: %s)", exception.getClass().getSimpleName(),
                exception.getLocalizedMessage()));

        reporter.report(messageBuilder.toString(), webApiTransaction);
    }
}
