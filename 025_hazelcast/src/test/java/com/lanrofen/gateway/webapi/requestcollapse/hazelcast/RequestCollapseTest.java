/*
 * Runs the request collapse decorators against a real Hazelcast member and a client, both started
 * once for the class on loopback, with multicast off and a random cluster name. Each test builds
 * decorators from RequestCollapseFactory or ReactiveRequestCollapseFactory under its own map name.
 * It wraps a target that counts its calls and sleeps, then checks both the returned values and the
 * counter to show which calls reached the target and which were served from the map. The member
 * and client are shared static state, while the counter belongs to each test instance.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.webapi.core.exception.AbstractFailureException;
import com.lanrofen.gateway.webapi.core.exception.AbstractFalloutException;
import com.lanrofen.gateway.webapi.core.reactive.AugmentedFluxSupplier;
import com.lanrofen.gateway.webapi.core.reactive.AugmentedMonoSupplier;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.RequestConcurrencyProperties.ConcurrentRequestStrategy;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFailureException;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.error.ConcurrentRequestFalloutException;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl.ReactiveRequestCollapseFactory;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl.RequestCollapseFactory;
import com.lanrofen.gateway.webapi.requestcollapse.hazelcast.impl.ResilientCacheEntryRemover;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

class RequestCollapseTest {

    /**
     * Builds key parts from a fixed "request" marker plus the request string itself; the tests
     * rely on equal strings giving the same key, since they look entries up directly with
     * KEYS.generate.
     */
    private static final AbstractKeyGenerator<String> KEYS = new AbstractKeyGenerator<>() {
        @Override
        protected Object[] distinctParameterValues(String request) {
            return new Object[] {"request", request};
        }
    };
    private static HazelcastInstance member;
    private static HazelcastInstance client;
    /**
     * JUnit Jupiter creates a new test instance for each test method by default, so this counter
     * starts at zero in every test and counts only that test's target calls.
     */
    private final AtomicInteger calls = new AtomicInteger();

    /**
     * Result type for the Jackson-based decorators; it has a public no-argument constructor and a
     * public field so Jackson can create and fill it.
     */
    public static class Answer extends BaseJacksonSerializable {
        public String text;
    }

    @BeforeAll
    static void start() {
        // A random cluster name stops parallel test runs from joining each other's cluster; the
        // properties below turn off the phone-home call and bind only to 127.0.0.1.
        Config config = new Config().setClusterName("collapse-" + UUID.randomUUID());
        config.setProperty("hazelcast.phone.home.enabled", "false");
        config.setProperty("hazelcast.socket.bind.any", "false");
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        member = Hazelcast.newHazelcastInstance(config);
        ClientConfig clientConfig = new ClientConfig().setClusterName(config.getClusterName());
        // Connects to the port the member actually bound, which need not be the default if that
        // port was taken.
        clientConfig.getNetworkConfig().addAddress("127.0.0.1:" + member.getCluster().getLocalMember().getAddress().getPort());
        client = HazelcastClient.newHazelcastClient(clientConfig);
    }

    @AfterAll
    static void stop() {
        client.shutdown();
        member.shutdown();
    }

    /**
     * The 1 s error time-to-live matters to the error test, which sleeps 2100 ms to outlast it.
     */
    private static RequestConcurrencyProperties properties(ConcurrentRequestStrategy strategy, String mapName) {
        RequestConcurrencyProperties properties = new RequestConcurrencyProperties();
        properties.setStrategy(strategy);
        properties.getMap().setName(mapName);
        properties.getMap().setLockLeaseTime(Duration.ofSeconds(5));
        properties.getMap().setErrorTimeToLive(Duration.ofSeconds(1));
        return properties;
    }

    /**
     * With no arguments the suppression header gets an empty list of values; passing "true" asks
     * the decorator to bypass the cached entry.
     */
    private static WebApiTransaction tx(String... suppressCache) {
        return WebApiTransaction.builder().withTransaction(Transaction.create("test"))
            .withHeaderValues(ConcurrentRequestHandling.SUPPRESSION_HEADER_NAME, List.of(suppressCache)).build();
    }

    private Answer answer(String request) {
        calls.incrementAndGet();
        // Parks 300 ms so that a second concurrent call overlaps the first; the result is the
        // uppercased request, so "a" gives "A".
        LockSupport.parkNanos(Duration.ofMillis(300).toNanos());
        Answer answer = new Answer();
        answer.text = request.toUpperCase();
        return answer;
    }

    @Test
    void collapseRunsConcurrentIdenticalCallsOnce() {
        var decorator = new RequestCollapseFactory(client, new SimpleMeterRegistry())
            .createJacksonDecorator(properties(ConcurrentRequestStrategy.COLLAPSE, "collapse"), KEYS, Answer.class);
        // Both tasks use key "a" on the common pool and overlap because of the 300 ms park; a
        // single target call shows the second waited for and took the first's result.
        var first = CompletableFuture.supplyAsync(() -> decorator.decorate(this::answer, tx()).apply("a"));
        var second = CompletableFuture.supplyAsync(() -> decorator.decorate(this::answer, tx()).apply("a"));
        assertEquals("A", first.join().text);
        assertEquals("A", second.join().text);
        assertEquals(1, calls.get());
    }

    @Test
    void cacheAnswersFromTheMapUnlessIndependentOrSuppressedOrRemoved() {
        var factory = new RequestCollapseFactory(client, new SimpleMeterRegistry());
        var properties = properties(ConcurrentRequestStrategy.CACHE, "cache");
        var cached = factory.createSerializableDecorator(properties, KEYS, String.class);
        var independent = factory.createSerializableDecorator(properties(ConcurrentRequestStrategy.INDEPENDENT, "cache"), KEYS, String.class);
        Function<String, String> target = request -> answer(request).text;

        // Trace: the first "b" calls the target (1), the second is read from the map (still 1),
        // INDEPENDENT on the same map calls again (2), the suppression header forces another call
        // (3), and after the entry is removed one more call is made (4).
        assertEquals("B", cached.decorate(target, tx()).apply("b"));
        assertEquals("B", cached.decorate(target, tx()).apply("b"));
        assertEquals(1, calls.get());
        assertEquals("B", independent.decorate(target, tx()).apply("b"));
        assertEquals("B", cached.decorate(target, tx("true")).apply("b"));
        assertEquals(3, calls.get());
        // Uses the same properties, and so the same map name "cache", and the same key as the
        // decorator, so the next cached call finds no entry.
        new ResilientCacheEntryRemover(client, properties).removeEntry(KEYS.generate("b"));
        assertEquals("B", cached.decorate(target, tx()).apply("b"));
        assertEquals(4, calls.get());
    }

    @Test
    void falloutsAndFailuresAreCachedForTheErrorTimeToLive() throws InterruptedException {
        var decorator = new RequestCollapseFactory(client, new SimpleMeterRegistry())
            .createSerializableDecorator(properties(ConcurrentRequestStrategy.CACHE, "errors"), KEYS, String.class);
        // Throws a fallout for "fallout" and a failure for anything else; anonymous subclasses are
        // needed because both exception types are abstract.
        Function<String, String> target = request -> {
            calls.incrementAndGet();
            throw request.equals("fallout") ? new AbstractFalloutException("not found", "no such thing", 404, tx()) {}
                : new AbstractFailureException("broken", "backend down", 503, tx()) {};
        };

        // Two rounds of two keys, yet the counter ends at 2: the second round is answered from the
        // stored error and rethrown as the ConcurrentRequest exceptions with their status code and
        // devops message.
        for (int i = 0; i < 2; i++) {
            assertEquals(404, assertThrows(ConcurrentRequestFalloutException.class,
                () -> decorator.decorate(target, tx()).apply("fallout")).getStatusCode());
            assertEquals("backend down", assertThrows(ConcurrentRequestFailureException.class,
                () -> decorator.decorate(target, tx()).apply("failure")).getDevopsMessage());
        }
        assertEquals(2, calls.get());
        // 2100 ms is past the 1 s error time-to-live, so the next "fallout" call reaches the
        // target again and the count becomes 3.
        Thread.sleep(2100);
        assertThrows(ConcurrentRequestFalloutException.class, () -> decorator.decorate(target, tx()).apply("fallout"));
        assertEquals(3, calls.get());
    }

    @Test
    void aTargetsOwnOutcomeRunsItOnceAndReleasesTheEntry() {
        var decorator = new RequestCollapseFactory(client, new SimpleMeterRegistry())
            .createSerializableDecorator(properties(ConcurrentRequestStrategy.COLLAPSE, "states"), KEYS, String.class);
        Function<String, String> target = request -> {
            calls.incrementAndGet();
            throw new IllegalStateException("not now");
        };
        // An exception that is neither fallout nor failure reaches the caller as it was thrown,
        // after one target call.
        assertThrows(IllegalStateException.class, () -> decorator.decorate(target, tx()).apply("e"));
        assertEquals(1, calls.get());

        var monos = new ReactiveRequestCollapseFactory(client, new SimpleMeterRegistry())
            .createJacksonMonoSupplierFactory(properties(ConcurrentRequestStrategy.COLLAPSE, "empties"), KEYS, Answer.class);
        AugmentedMonoSupplier<Answer> supplier = monos.create(tx()).apply("e");
        // The augmented empty source completes without a value, so block yields null.
        assertNull(supplier.get().switchIfEmpty(supplier.augment().apply(Mono.empty())).block());
        // The semaphore named from the map name, "___" and the key has one permit available again,
        // showing that the empty outcome released the entry.
        assertEquals(1, client.getCPSubsystem().getSemaphore("empties___" + KEYS.generate("e")).availablePermits());
    }

    @Test
    void reactiveSecondSubscriberIsServedFromTheMap() throws InterruptedException {
        var factory = new ReactiveRequestCollapseFactory(client, new SimpleMeterRegistry());
        var monos = factory.createJacksonMonoSupplierFactory(properties(ConcurrentRequestStrategy.CACHE, "monos"), KEYS, Answer.class);
        var fluxes = factory.createSerializableFluxSupplierFactory(properties(ConcurrentRequestStrategy.CACHE, "fluxes"), KEYS, String.class);
        // On a miss supplier.get() is empty, so switchIfEmpty subscribes to the augmented real
        // source; the second call below, served without calling the target, shows that this
        // source's result ends up in the map.
        Function<String, Mono<Answer>> mono = request -> {
            AugmentedMonoSupplier<Answer> supplier = monos.create(tx()).apply(request);
            return supplier.get().switchIfEmpty(supplier.augment().apply(Mono.fromSupplier(() -> answer(request))));
        };
        Function<String, Flux<String>> flux = request -> {
            AugmentedFluxSupplier<String> supplier = fluxes.create(tx()).apply(request);
            // Flux.defer delays answer() until subscription, so the target runs, and is counted,
            // only when the map has no entry.
            return supplier.get().switchIfEmpty(supplier.augment().apply(Flux.defer(() -> Flux.just(answer(request).text, "!"))));
        };

        assertEquals("C", mono.apply("c").block().text);
        assertEquals(List.of("D", "!"), flux.apply("d").collectList().block());
        // Both flows store their result asynchronously.
        for (int i = 0; i < 50 && !(client.getMap("monos").containsKey(KEYS.generate("c"))
            && client.getMap("fluxes").containsKey(KEYS.generate("d"))); i++) {
            // Polls at most 50 × 100 ms = 5 s for both entries before the second round.
            Thread.sleep(100);
        }
        assertEquals("C", mono.apply("c").block().text);
        assertEquals(List.of("D", "!"), flux.apply("d").collectList().block());
        // One call for "c" and one for "d"; both second calls were served from the map.
        assertEquals(2, calls.get());
    }
}
