/*
 * Boots a Spring Boot context with auto-configuration against a ConsulStub HTTP server and a
 * HazelcastMemberStub member, both started on free loopback ports before the context so the
 * dynamic properties can point at them. The test checks four things: that the autowired
 * application HazelcastInstance finds that member, that it stores a Jackson-serializable map
 * value, that HazelcastTransactionManager with TransactionalTaskContext both commits and rolls
 * back, and that HazelcastCacheManager backs @Cacheable. The member and the client settings are
 * given the same cluster name and ACL token.
 */
package com.lanrofen.gateway.webapi.cache.autoconfigure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.stubs.ConsulStub;
import com.lanrofen.gateway.stubs.HazelcastMemberStub;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.spring.cache.HazelcastCacheManager;
import com.hazelcast.spring.transaction.HazelcastTransactionManager;
import com.hazelcast.transaction.TransactionalTaskContext;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Bean;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The application client finds a member through the Consul stand-in and serves the transaction
 * manager and Spring caching.
 */
@SpringBootTest(classes = ApplicationCacheAutoConfigurationTest.App.class)
@DirtiesContext
class ApplicationCacheAutoConfigurationTest {

    /**
     * A random suffix keeps this cluster apart from members started by other tests.
     */
    private static final String CLUSTER = "app-" + UUID.randomUUID();
    private static final String TOKEN = "test-token";
    private static HttpServer consul;
    private static HazelcastInstance member;

    @Autowired
    HazelcastInstance applicationHazelcastInstance;
    @Autowired
    HazelcastTransactionManager transactionManager;
    @Autowired
    TransactionalTaskContext transactionalTaskContext;
    @Autowired
    CacheManager cacheManager;
    @Autowired
    Greeter greeter;

    /**
     * Listed below as a map root class, so the client can put it into a map and read it back as an
     * Answer.
     */
    public static class Answer extends BaseJacksonSerializable {
        public String text;
    }

    public static class Greeter {
        /**
         * Counts real invocations, which lets the test tell a cache hit from a miss.
         */
        private final AtomicInteger calls = new AtomicInteger();

        public int calls() {
            return calls.get();
        }

        @Cacheable("greetings")
        public String greet(String name) {
            calls.incrementAndGet();
            return "hello " + name;
        }

        /**
         * Returns a plain Object that the cache cannot store, so every call runs the body.
         */
        @Cacheable("unstorable")
        public Object unstorable(String name) {
            calls.incrementAndGet();
            return new Object();
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
        @Bean
        AbstractApplicationDatagridClientConfigurer applicationDatagridClientConfigurer() {
            // An anonymous subclass whose only addition is the list of map root classes.
            return new AbstractApplicationDatagridClientConfigurer() {
                @Override
                protected Collection<Class<? extends BaseJacksonSerializable>> getMapRootClasses() {
                    return List.of(Answer.class);
                }
            };
        }

        @Bean
        Greeter greeter() {
            return new Greeter();
        }
    }

    /**
     * Binding port 0 on loopback lets the OS pick a free port; the socket is closed, and only the
     * number is returned.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
    @BeforeAll
    static void startConsulAndMember() throws IOException {
        // Consul starts first because the member is handed Consul's port and the token.
        consul = ConsulStub.start(freePort(), TOKEN);
        member = HazelcastMemberStub.start(CLUSTER, freePort(), "127.0.0.1", consul.getAddress().getPort(), TOKEN);
    }

    /**
     * The suppliers are lambdas, so they read Consul's port from the server that BeforeAll has
     * already started.
     */
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("spring.cloud.consul.host", () -> "127.0.0.1");
        registry.add("spring.cloud.consul.port", () -> consul.getAddress().getPort());
        // The cluster name and ACL token are the ones the member was started with.
        registry.add("hazelcast.application.2.cluster.name", () -> CLUSTER);
        registry.add("hazelcast.application.2.consul.acl-token", () -> TOKEN);
        // These info values feed the instance name asserted below as app-test-v1.
        registry.add("info.implementation", () -> "test");
        registry.add("info.version", () -> "1");
    }

    @AfterAll
    static void stop() {
        member.shutdown();
        consul.stop(0);
    }

    @Test
    void clientFindsTheMemberThroughConsulAndServesTransactionsAndCaching() throws InterruptedException {
        // Up to 300 waits of 100 ms, about 30 seconds, for discovery to find the member before the
        // assertions.
        for (int i = 0; i < 300 && applicationHazelcastInstance.getCluster().getMembers().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(member.getCluster().getLocalMember().getUuid(),
            applicationHazelcastInstance.getCluster().getMembers().iterator().next().getUuid());
        assertEquals("app-test-v1", applicationHazelcastInstance.getName());

        Answer answer = new Answer();
        answer.text = "jackson";
        applicationHazelcastInstance.getMap("answers").set("a", answer);
        // Reading the value back as an Answer shows it made the trip through the configured
        // serialization.
        assertEquals("jackson", ((Answer) applicationHazelcastInstance.getMap("answers").get("a")).text);

        TransactionTemplate transactions = new TransactionTemplate(transactionManager);
        // The first template commits, so its put is visible afterwards. The second throws inside
        // the callback, which rolls it back and rethrows the IllegalStateException.
        transactions.executeWithoutResult(status -> transactionalTaskContext.getMap("tx").put("committed", "yes"));
        assertThrows(IllegalStateException.class, () -> transactions.executeWithoutResult(status -> {
            transactionalTaskContext.getMap("tx").put("rolledBack", "yes");
            throw new IllegalStateException("roll back");
        }));
        assertEquals("yes", applicationHazelcastInstance.getMap("tx").get("committed"));
        assertFalse(applicationHazelcastInstance.getMap("tx").containsKey("rolledBack"));

        assertTrue(cacheManager instanceof HazelcastCacheManager);
        assertEquals("hello you", greeter.greet("you"));
        // The second call with the same argument is served from the "greetings" cache, so the
        // count stays at 1.
        assertEquals("hello you", greeter.greet("you"));
        assertEquals(1, greeter.calls());
        // The value cannot be serialized, so the put fails and the handler swallows it.
        greeter.unstorable("x");
        greeter.unstorable("x");
        // Both unstorable calls run the body, taking the count from 1 to 3, and neither one raises
        // an exception.
        assertEquals(3, greeter.calls());
    }
}
