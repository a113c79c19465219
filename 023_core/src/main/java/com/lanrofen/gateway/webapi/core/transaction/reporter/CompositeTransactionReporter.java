/*
 * Forwards each report to a fixed group of reporters in order, so the group acts as one
 * TransactionReporter. A runtime failure in one member is caught and logged only at debug level,
 * so the reporters after it still run and the caller never sees the error.
 */
package com.lanrofen.gateway.webapi.core.transaction.reporter;

import com.lanrofen.gateway.webapi.core.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeTransactionReporter implements TransactionReporter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompositeTransactionReporter.class);

    private TransactionReporter[] reporters;

    /**
     * Throws ConfigurationException on the first null element. An empty argument list is accepted
     * and gives a reporter that does nothing.
     */
    public CompositeTransactionReporter(TransactionReporter... reporters) {
        for (TransactionReporter reporter : reporters) {
            if (reporter == null) {
                throw new ConfigurationException("Cannot create CompositeTransactionReporter if any composed reporters are null");
            }
        }

        this.reporters = reporters;
    }

    @Override
    public void report(String text, WebApiTransaction webApiTransaction) {
        for (TransactionReporter reporter : reporters) {
            try {
                reporter.report(text, webApiTransaction);
            } catch (RuntimeException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Unable to report event '{}' for transaction {}", text, webApiTransaction.getTransactionId(), e);
                }
            }
        }
    }
}
