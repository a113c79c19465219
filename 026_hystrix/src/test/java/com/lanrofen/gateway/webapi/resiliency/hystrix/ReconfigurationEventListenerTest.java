/*
 * Checks that ReconfigurationEventListener resets Hystrix only when the changed environment key
 * belongs to the circuit-breaker settings. The test first forces command "reconfigured" open. It
 * then changes one key through a Spring context's EnvironmentManager and calls the same command
 * again with DEFAULT behavior. The second outcome shows whether Hystrix dropped its remembered
 * properties.
 */
package com.lanrofen.gateway.webapi.resiliency.hystrix;

import static org.assertj.core.api.Assertions.assertThat;

import com.lanrofen.gateway.webapi.core.Result;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.netflix.hystrix.Hystrix;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cloud.context.environment.EnvironmentManager;
import org.springframework.context.annotation.Configuration;

class ReconfigurationEventListenerTest {

    private final WebApiTransaction tx = WebApiTransaction.builder().withTransaction(Transaction.create("test")).build();

    @AfterEach
    void resetHystrix() {
        Hystrix.reset();
    }

    @ParameterizedTest
    @CsvSource({"gateway.circuit-breaker.behavior, true", "gateway.unrelated, false"})
    void changedCircuitBreakerKeyResetsHystrix(String changedKey, boolean reset) {
        assertThat(call(CircuitBreakerProperties.Behavior.FORCE_OPEN).getException())
            .isInstanceOf(OperationShortCircuitException.class);

        // The listener is registered through spring.factories, and the EnvironmentManager publishes
        // the EnvironmentChangeEvent for a changed key.
        new ApplicationContextRunner().withUserConfiguration(App.class).run(context -> {
            assertThat(context).hasSingleBean(ReconfigurationEventListener.class);
            // The value is never read back; only the name of the changed key decides whether the
            // listener resets Hystrix.
            context.getBean(EnvironmentManager.class).setProperty(changedKey, "DEFAULT");
        });

        // Hystrix keeps the first properties of a command key until it is reset.
        Result<Integer> result = call(CircuitBreakerProperties.Behavior.DEFAULT);
        // After a reset the DEFAULT properties take effect and 1 passes through; otherwise the
        // stale FORCE_OPEN setting still short-circuits.
        if (reset) {
            assertThat(result.getValue()).isEqualTo(1);
        } else {
            assertThat(result.getException()).isInstanceOf(OperationShortCircuitException.class);
        }
    }

    private Result<Integer> call(CircuitBreakerProperties.Behavior behavior) {
        CircuitBreakerProperties properties = new CircuitBreakerProperties();
        properties.setCommandName("reconfigured");
        properties.setBehavior(behavior);
        // Both calls use the fixed command name "reconfigured", so they share Hystrix state for
        // that key.
        return new HystrixResiliencyAdapter<Integer, Integer>(properties).adapt(i -> i, tx).apply(1);
    }

    @Configuration
    @EnableAutoConfiguration
    static class App {
    }
}
