/*
 * Checks how HystrixResiliencyAdapter turns the outcome of a wrapped function into a Result, for
 * both the blocking adapt and the future-returning adaptAsync. Each scenario uses its own command
 * key with the async flag as a suffix, because Hystrix keeps settings and metrics per command key.
 * Hystrix.reset after each test clears that global state.
 */
package com.lanrofen.gateway.webapi.resiliency.hystrix;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.netflix.hystrix.Hystrix;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandMetrics;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class HystrixResiliencyAdapterTest {

    private final WebApiTransaction tx = WebApiTransaction.builder().withTransaction(Transaction.create("test")).build();

    @AfterEach
    void resetHystrix() {
        Hystrix.reset();
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void returnsValueAndMapsEachFailureKind(boolean async) throws Exception {
        // Input 1 through i + 1 gives a value of 2.
        assertThat(call("value-" + async, p -> { }, i -> i + 1, async).getValue()).isEqualTo(2);

        IllegalStateException boom = new IllegalStateException("boom");
        // A thrown runtime exception comes back wrapped in OperationFailedException with the
        // original as its cause.
        assertThat(call("failure-" + async, p -> { }, i -> { throw boom; }, async).getException())
            .isInstanceOf(OperationFailedException.class).hasCause(boom);

        // A 50 ms thread timeout against a 5000 ms sleep ends in OperationTimeoutException.
        assertThat(call("timeout-" + async, p -> p.setThreadTimeout(Duration.ofMillis(50)), i -> sleep(5000), async)
            .getException()).isInstanceOf(OperationTimeoutException.class);

        // FORCE_OPEN short-circuits without running the target, and the adapter records
        // "HxBreakerOpened" as "FORCE" in the transaction data.
        assertThat(call("open-" + async, p -> p.setBehavior(CircuitBreakerProperties.Behavior.FORCE_OPEN), i -> i, async)
            .getException()).isInstanceOf(OperationShortCircuitException.class);
        assertThat(tx.getData()).containsEntry("HxBreakerOpened", "FORCE");

        // A single pool thread with no queue: while it is held, the next call is rejected.
        Consumer<CircuitBreakerProperties> onePool = p -> {
            p.setThreadPoolSize(1);
            p.setThreadPoolQueueSize(0);
        };
        CountDownLatch release = new CountDownLatch(1);
        // The async holder blocks on the latch and so occupies the only pool thread under the same
        // key; counting the latch down lets it finish with its value 1.
        CompletableFuture<Result<Integer>> holder = adapter("rejected-" + async, onePool)
            .adaptAsync(i -> { await(release); return i; }, tx).apply(1);
        assertThat(call("rejected-" + async, onePool, i -> i, async).getException())
            .isInstanceOf(OperationRejectedException.class);
        release.countDown();
        assertThat(holder.get().getValue()).isEqualTo(1);
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void falloutPassesThroughWithoutCountingAsError(boolean async) throws Exception {
        String key = "fallout-" + async;
        // The same instance is thrown three times and must come back unchanged each time.
        AbstractFalloutException fallout = new AbstractFalloutException("user", "devops", 404, tx) { };
        for (int n = 0; n < 3; n++) {
            assertThat(call(key, p -> { }, i -> { throw fallout; }, async).getException()).isSameAs(fallout);
        }
        HystrixCommandMetrics metrics = HystrixCommandMetrics.getInstance(HystrixCommandKey.Factory.asKey(key));
        // Hystrix health counts update asynchronously, so this polls for up to 3 s until all three
        // requests appear.
        for (int waited = 0; metrics.getHealthCounts().getTotalRequests() < 3 && waited < 3000; waited += 100) {
            Thread.sleep(100);
        }
        assertThat(metrics.getHealthCounts().getTotalRequests()).isEqualTo(3);
        assertThat(metrics.getHealthCounts().getErrorCount()).isZero();
    }

    /**
     * The command name is set to the key before the tweak runs, so a tweak can change any other
     * setting.
     */
    private HystrixResiliencyAdapter<Integer, Integer> adapter(String key, Consumer<CircuitBreakerProperties> tweak) {
        CircuitBreakerProperties properties = new CircuitBreakerProperties();
        properties.setCommandName(key);
        tweak.accept(properties);
        return new HystrixResiliencyAdapter<>(properties);
    }

    private Result<Integer> call(String key, Consumer<CircuitBreakerProperties> tweak,
                                 Function<Integer, Integer> target, boolean async) throws Exception {
        HystrixResiliencyAdapter<Integer, Integer> adapter = adapter(key, tweak);
        // The async path blocks on get(), so both branches return a finished Result.
        return async ? adapter.adaptAsync(target, tx).apply(1).get() : adapter.adapt(target, tx).apply(1);
    }

    /**
     * Returns 0 so it can serve as a Function result, and restores the interrupt flag if the sleep
     * is cut short by a Hystrix timeout.
     */
    private static Integer sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
