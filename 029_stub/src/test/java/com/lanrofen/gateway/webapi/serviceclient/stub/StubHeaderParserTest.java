/*
 * Checks how StubHeaderParser picks the durations and error-rate entries for a transaction of
 * category "db", and that one bad expression in either header disables both.
 */
package com.lanrofen.gateway.webapi.serviceclient.stub;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.List;

import org.junit.jupiter.api.Test;

class StubHeaderParserTest {

    private final StubHeaderParser parser = new StubHeaderParser(new DurationStrategyFactory(), new ErrorGenerator());

    private static WebApiTransaction transaction(String durations, String errorRates) {
        WebApiTransaction.Builder builder = WebApiTransaction.builder().withTransaction(Transaction.create("db"));
        if (durations != null) {
            // The durations header gets two values, the first for another category, so the parser
            // must search every value.
            builder.withHeaderValues("X-Charter-Service-Stub-Durations", List.of("cache=1", durations));
        }
        if (errorRates != null) {
            builder.withHeaderValues("X-Charter-Service-Stub-Error-Rates", List.of(errorRates));
        }
        return builder.build();
    }

    @Test
    void readsTheEntryOfTheTransactionCategoryOnly() {
        // "dbx" must not pass for "db"; the range is drawn from, both ends included.
        for (int i = 0; i < 20; i++) {
            Stub stub = parser.apply(transaction("dbx=5000, db=100-102 ", "dbx=1,db=0"));
            assertThat(stub.getPause()).isBetween(100L, 102L);
            assertThat(stub.getException()).isNull();
        }
        assertThat(parser.apply(transaction(" db=7", null)).getPause()).isEqualTo(7L);

        // A rate of 1 always fails, since nextDouble is always below 1.
        Stub failing = parser.apply(transaction(null, "db=1"));
        assertThat(failing.getPause()).isNull();
        assertThat(failing.getException().isFallout()).isFalse();
        assertThat(failing.getException().getStatusCode()).isEqualTo(500);
        assertThat(failing.getException().getUserMessage()).contains("The db service");

        Stub none = parser.apply(transaction(null, null));
        assertThat(none.getPause()).isNull();
        assertThat(none.getException()).isNull();
    }

    @Test
    void aMalformedExpressionDisablesBothSettings() {
        // The expression -5 splits on its dash into an empty minimum that does not parse; NaN
        // parses but fails both range comparisons.
        for (String[] headers : new String[][] {{"db=abc", "db=1"}, {"db=200-100", "db=1"}, {"db=-5", "db=1"},
                {"db=100", "db=1.5"}, {"db=100", "db=NaN"}, {"db=", "db=1"}}) {
            assertThat(parser.apply(transaction(headers[0], headers[1]))).as(String.join(" ", headers)).isSameAs(Stub.DISABLED);
        }
    }
}
