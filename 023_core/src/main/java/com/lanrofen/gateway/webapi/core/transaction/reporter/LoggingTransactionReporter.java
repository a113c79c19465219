/*
 * Builds each reported event into a message with LogMessageBuilder, from the transaction and the
 * text, and writes it through the SLF4J logger at the level fixed at construction.
 */
package com.lanrofen.gateway.webapi.core.transaction.reporter;

import com.lanrofen.gateway.webapi.core.transaction.LogMessageBuilder;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import org.slf4j.Logger;
import org.slf4j.event.Level;

/**
 * Writes each event as a transactional log message to the given logger at the given level.
 */
public class LoggingTransactionReporter implements TransactionReporter {

    private final Logger logger;
    private final Level level;

    public LoggingTransactionReporter(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    @Override
    public void report(String text, WebApiTransaction webApiTransaction) {
        String message = new LogMessageBuilder(webApiTransaction).text(text).build();
        // ERROR, WARN, INFO and DEBUG each have their own logger method, and TRACE or any other
        // value falls through to trace. A null level makes the switch throw a
        // NullPointerException.
        switch (level) {
            case ERROR:
                logger.error(message);
                break;
            case WARN:
                logger.warn(message);
                break;
            case INFO:
                logger.info(message);
                break;
            case DEBUG:
                logger.debug(message);
                break;
            default:
                logger.trace(message);
        }
    }
}
