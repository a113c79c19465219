/*
 * Callback that receives an event text and the transaction it belongs to.
 */
package com.lanrofen.gateway.webapi.core.transaction.reporter;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

public interface TransactionReporter {
    void report(String text, WebApiTransaction webApiTransaction);
}
