/*
 * Checks that ServiceInvocationAdvice runs each @ServiceInvocation method of a Spring-proxied bean
 * as a Hystrix command named by the annotation's category. It also checks which exception reaches
 * the caller when the method fails or outlasts its timeout. The advice and the client are built in
 * a fresh application context for each test. The advice's Hystrix settings come from a mocked
 * Config API, which one test stubs to shorten a timeout.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lanrofen.gateway.common.NamespaceOperations;
import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.domain.WebApiTransactionContext;
import com.lanrofen.gateway.webapi.config.Config;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.exception.ServiceInvocationException;
import com.lanrofen.gateway.webapi.exception.ServiceInvocationTimeoutException;
import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.MapLockerConfigLoader;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.SimpleServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.logging.AnnotatedServiceInvocationLoggerFactory;
import com.lanrofen.gateway.webapi.serviceclient.stub.StubServiceInvocationRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * ServiceInvocationAdvice around the @ServiceInvocation methods of a bean: each call runs as a
 * Hystrix command with the annotation's category, its Hystrix settings read from the Config API.
 */
class ServiceInvocationAdviceTest {

    /**
     * Static and never reset, so a stubbing one test adds stays in effect for any test that runs
     * after it in the same class.
     */
    @SuppressWarnings("unchecked")
    private static final NamespaceOperations<Config> CONFIG_API = mock(NamespaceOperations.class);

    private AnnotationConfigApplicationContext context;

    public static class EchoRequest extends AbstractServiceInvocationRequest {
        private final String text;

        EchoRequest(String text) {
            this.text = text;
        }

        @Override
        protected String librarySignature() {
            return "echo";
        }
    }

    /** The caller's service client. */
    public static class EchoClient {
        /**
         * The returned text includes the running thread's name, which lets the first test see that
         * the call ran on a Hystrix pool thread named after this category.
         */
        @ServiceInvocation(category = "Test.Echo.v1.echo", collapse = false)
        public String echo(EchoRequest request, WebApiTransaction transaction) {
            return request.text + " from " + transaction.getTransaction().getCategory() + " on " + Thread.currentThread().getName();
        }

        @ServiceInvocation(category = "Test.Echo.v1.fail", collapse = false)
        public String fail(EchoRequest request, WebApiTransaction transaction) {
            // The two branches give both outcomes the test expects: ResourceNotFoundException
            // reaches the caller unchanged, while IllegalStateException arrives wrapped in
            // ServiceInvocationException.
            throw "missing".equals(request.text) ? new ResourceNotFoundException("No echo") : new IllegalStateException("Broken");
        }

        @ServiceInvocation(category = "Test.Echo.v1.slow", collapse = false)
        public String slow(EchoRequest request, WebApiTransaction transaction) throws InterruptedException {
            // 2000 ms is ten times the 200 ms execution timeout the test stubs for this category,
            // so the command times out before the sleep ends.
            Thread.sleep(2000);
            return request.text;
        }
    }

    /**
     * Auto-proxying makes getBean return a proxy of EchoClient, so calls pass through the advice;
     * calling a plain new EchoClient would bypass it.
     */
    @EnableAspectJAutoProxy
    static class Wiring {
        @Bean
        ServiceInvocationAdvice serviceInvocationAdvice() {
            // Both config loaders read the mocked CONFIG_API under the domain "test", the same
            // domain the timeout test stubs.
            return new ServiceInvocationAdvice(new AnnotatedServiceInvocationContextFactory(new HystrixDynamicConfigLoader(CONFIG_API, "test"),
                    new MapLockerConfigLoader(CONFIG_API, "test"), new SimpleServiceInvoker(),
                    new AnnotatedServiceInvocationLoggerFactory(new CimLoggerFactory()), new CircuitBreakerRegistry(),
                    new StubServiceInvocationRegistry()));
        }

        @Bean
        EchoClient echoClient() {
            return new EchoClient();
        }
    }

    @BeforeEach
    void start() {
        // A new context per test, closed in stop, so each test gets its own advice and client
        // beans.
        context = new AnnotationConfigApplicationContext(Wiring.class);
    }

    @AfterEach
    void stop() {
        context.close();
    }

    /**
     * The same random UUID fills both id arguments; the echo assertion expects the transaction's
     * category to read as the annotation's category during the call.
     */
    private static WebApiTransaction transaction() {
        UUID id = UUID.randomUUID();
        return new WebApiTransactionContext("test", "tester", "localhost", "http://127.0.0.1",
                new Transaction(id, id, null, "Test", null, new Date()), Map.of());
    }

    @Test
    void anAnnotatedCallRunsAsAHystrixCommandOfItsCategory() {
        // The expected text is, for example, "hello from Test.Echo.v1.echo on
        // hystrix-Test.Echo.v1.echo-1"; only the prefix is checked because the pool thread's
        // number varies.
        assertThat(context.getBean(EchoClient.class).echo(new EchoRequest("hello"), transaction()))
                .startsWith("hello from Test.Echo.v1.echo on hystrix-Test.Echo.v1.echo-");
    }

    @Test
    void failuresComeBackAsTheirExceptions() throws Exception {
        EchoClient client = context.getBean(EchoClient.class);
        assertThatThrownBy(() -> client.fail(new EchoRequest("missing"), transaction())).isInstanceOf(ResourceNotFoundException.class)
                .hasMessage("No echo");
        // isExactlyInstanceOf rules out subclasses, and the root-cause check shows the original
        // "Broken" exception is kept inside the wrapper.
        assertThatThrownBy(() -> client.fail(new EchoRequest("broken"), transaction())).isExactlyInstanceOf(ServiceInvocationException.class)
                .hasRootCauseMessage("Broken");

        // The Config API's value names its kind by its own field: commandName, a Hystrix command.
        when(CONFIG_API.findByDomainAndName("test", "Test.Echo.v1.slow")).thenReturn(new ObjectMapper().readValue(
                "{\"domain\":\"test\",\"name\":\"Test.Echo.v1.slow\",\"value\":{\"commandName\":\"Test.Echo.v1.slow\","
                        + "\"hystrixCommandProperties\":{\"executionTimeoutInMilliseconds\":200},\"hystrixThreadPoolProperties\":{},"
                        + "\"hystrixCollapserProperties\":{}}}", Config.class));
        // The stub above must be in place before this call, since the 200 ms timeout comes from
        // it; the call then fails with ServiceInvocationTimeoutException.
        assertThatThrownBy(() -> client.slow(new EchoRequest("late"), transaction())).isInstanceOf(ServiceInvocationTimeoutException.class);
    }
}
