/*
 * Drives synchronous, CompletableFuture-based and Reactor-based transaction decorators over a
 * shared parent transaction and reporter. It checks the result each decorator marks on its
 * transaction and the texts it reports. The reporter is a CompositeTransactionReporter whose first
 * member always throws, so every passing check on reports also shows that the composite goes on to
 * its second member. Reports build up per test instance, so indexes such as 1 and 3 count the
 * starting and completing lines written earlier in the same test.
 */
package com.lanrofen.gateway.webapi.core.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.core.reactive.FluxTransactionDecorator;
import com.lanrofen.gateway.webapi.core.reactive.MonoTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.decorator.AbstractTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.decorator.AsyncErrorPropagatingTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.decorator.AsyncGuaranteedResultTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.decorator.ErrorPropagatingTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.decorator.GuaranteedResultTransactionDecorator;
import com.lanrofen.gateway.webapi.core.transaction.reporter.CompositeTransactionReporter;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Test;
import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

class TransactionDecoratorsTest {

    private final WebApiTransaction parent = WebApiTransaction.builder().withTransaction(Transaction.create("test")).build();
    private final List<String> reports = new ArrayList<>();
    /**
     * Each entry is the text, a colon, then the transaction's result at report time, so a starting
     * line shows null.
     */
    private final TransactionReporter reporter = new CompositeTransactionReporter(
            (text, tx) -> { throw new IllegalStateException("broken reporter"); },
            (text, tx) -> reports.add(text + ":" + tx.getTransaction().getResult()));

    /**
     * A minimal concrete fallout that passes "user", the message, status 400 and the transaction
     * to the base class.
     */
    static class Fallout extends AbstractFalloutException {
        Fallout(String message, WebApiTransaction tx) {
            super("user", message, 400, tx);
        }
    }

    /**
     * Reads the result recorded on the decorator's own transaction.
     */
    private String result(AbstractTransactionDecorator<?, ?> decorator) {
        return decorator.getWebApiTransaction().getTransaction().getResult();
    }

    @Test
    void errorPropagatingReportsSuccessAndRethrowsFallout() {
        ErrorPropagatingTransactionDecorator<String, String> ok = new ErrorPropagatingTransactionDecorator<>(parent, "ok", reporter, null, null);
        // decorate wraps the function; apply runs it, with start and completion reported around
        // it.
        assertEquals("A", ok.decorate(String::toUpperCase, parent).apply("a"));
        assertEquals("SUCCESS", result(ok));
        // Success gives exactly two reports: starting with no result yet, then completing with
        // SUCCESS.
        assertEquals(List.of("Starting operation:null", "Completing operation:SUCCESS"), reports);

        ErrorPropagatingTransactionDecorator<String, String> bad = new ErrorPropagatingTransactionDecorator<>(parent, "bad", reporter, null, null);
        Fallout fallout = new Fallout("no such thing", parent);
        // The same fallout instance escapes unchanged, and the transaction is marked FALLOUT
        // rather than FAILURE.
        assertSame(fallout, assertThrows(Fallout.class, () -> bad.decorate(s -> { throw fallout; }, parent).apply("a")));
        assertEquals("FALLOUT", result(bad));
        // Index 3 is bad's failure report, after its starting line at index 2. Its text is the
        // exception's simple class name and message in parentheses.
        assertEquals("(Fallout: no such thing):FALLOUT", reports.get(3));
    }

    @Test
    void guaranteedResultMarksFailureFromTheResult() {
        GuaranteedResultTransactionDecorator<String, String> decorator = new GuaranteedResultTransactionDecorator<>(parent, "g", reporter, null, null);
        // The function returns a Result that holds an exception instead of throwing, and the
        // decorator still marks FAILURE from it.
        Result<String> result = decorator.decorate(s -> new Result<String>(new RuntimeException("down", new IllegalStateException("cause"))), parent).apply("a");
        assertTrue(result.hasException());
        assertEquals("FAILURE", result(decorator));
        // The cause chain is written outermost first, with each link joined by an arrow.
        assertEquals("(RuntimeException: down) --> (IllegalStateException: cause):FAILURE", reports.get(1));
    }

    @Test
    void asyncDecoratorsCompleteTheTransactionWithTheFuture() {
        AsyncErrorPropagatingTransactionDecorator<String, String> async = new AsyncErrorPropagatingTransactionDecorator<>(parent, "a", reporter, null, null);
        // The fallout is thrown on another thread, so join wraps it in CompletionException. The
        // transaction still ends as FALLOUT.
        CompletableFuture<String> failed = async.decorate(s -> CompletableFuture.supplyAsync(() -> { throw new Fallout("late", parent); }), parent).apply("a");
        assertThrows(CompletionException.class, failed::join);
        assertEquals("FALLOUT", result(async));

        AsyncGuaranteedResultTransactionDecorator<String, String> guaranteed = new AsyncGuaranteedResultTransactionDecorator<>(parent, "b", reporter, null,
                (tx, response) -> tx.addDatum("response", response));
        assertEquals("B", guaranteed.decorate(s -> CompletableFuture.completedFuture(new Result<>(s.toUpperCase())), parent).apply("b").join().getValue());
        assertEquals("SUCCESS", result(guaranteed));
        assertEquals("B", guaranteed.getWebApiTransaction().getData().get("response"));
    }

    @Test
    void reactiveDecoratorsReportSignals() {
        MonoTransactionDecorator<String, String> mono = new MonoTransactionDecorator<>(parent, "m", reporter, null, null);
        // The hooks are wired by hand to the Mono's signals: subscription starts the request and
        // success completes it.
        Mono.just("m").doOnSubscribe(s -> mono.handleRequest("m")).doOnSuccess(mono::handleSuccess).doOnError(mono::handleError).block();
        assertEquals("SUCCESS", result(mono));

        FluxTransactionDecorator<String, String> flux = new FluxTransactionDecorator<>(parent, "f", reporter, null, (tx, item) -> tx.addDatum(item, item));
        // Two items arrive, then an error. Each item adds a datum and the error marks FAILURE,
        // while completion never fires; onErrorResume keeps blockLast from throwing.
        Flux.just("x", "y").concatWith(Flux.error(new IllegalStateException("cut"))).doOnNext(flux::handleItem)
                .doOnError(flux::handleError).doOnComplete(flux::handleCompletion).onErrorResume(e -> Flux.empty()).blockLast();
        assertEquals("FAILURE", result(flux));
        // One datum per item, x and y.
        assertEquals(2, flux.getWebApiTransaction().getData().size());
    }

    @Test
    void compositeRejectsNullReporters() {
        // A null member is refused at construction with the core ConfigurationException.
        assertThrows(ConfigurationException.class, () -> new CompositeTransactionReporter(reporter, null));
    }

    @Test
    void transactionAwareExceptionsCompareByFieldsAndMessage() {
        // Two separately built fallouts with the same message and transaction are equal and hash
        // alike. A different message makes them unequal, and toString includes the status code
        // field.
        assertEquals(new Fallout("m", parent), new Fallout("m", parent));
        assertEquals(new Fallout("m", parent).hashCode(), new Fallout("m", parent).hashCode());
        assertNotEquals(new Fallout("m", parent), new Fallout("other", parent));
        assertTrue(new Fallout("m", parent).toString().contains("statusCode=400"));
    }
}
