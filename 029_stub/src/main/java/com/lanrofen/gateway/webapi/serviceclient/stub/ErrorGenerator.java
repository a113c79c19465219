package com.lanrofen.gateway.webapi.serviceclient.stub;

import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.exception.AbstractTransactionAwareException;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Reads an error rate from the stub headers, a fraction from 0 to 1 ("0.25" fails a quarter of
 * calls), and draws whether this call fails.
 */
class ErrorGenerator {

    private static final int STATUS_CODE = 500;

    /**
     * Returns the failure to throw, or null when the draw spares this call. A rate outside 0 to 1
     * or not a number throws IllegalArgumentException.
     */
    AbstractTransactionAwareException generate(String expression, WebApiTransaction webApiTransaction) {
        double rate = Double.parseDouble(expression.trim());
        if (!(rate >= 0 && rate <= 1)) {
            throw new IllegalArgumentException("Invalid stub error rate expression '" + expression + "'");
        }
        if (ThreadLocalRandom.current().nextDouble() >= rate) {
            return null;
        }
        String category = webApiTransaction.getTransaction().getCategory();
        return new StubbedFailureException("The " + category + " service is having an issue processing your request.",
                "Stubbed error for " + category + " at rate " + rate, webApiTransaction);
    }

    private static class StubbedFailureException extends AbstractFailureException {

        private static final long serialVersionUID = 1L;

        StubbedFailureException(String userMessage, String devopsMessage, WebApiTransaction webApiTransaction) {
            super(userMessage, devopsMessage, STATUS_CODE, webApiTransaction);
        }
    }
}
