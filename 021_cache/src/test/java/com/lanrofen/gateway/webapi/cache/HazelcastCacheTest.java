package com.lanrofen.gateway.webapi.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.core.CacheDecorator;
import com.lanrofen.gateway.webapi.core.transaction.Transaction;
import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A client set up by the configurer, connected to an in-process open-source member on loopback.
 */
class HazelcastCacheTest {

    private static HazelcastInstance member;
    private static HazelcastInstance client;

    @BeforeAll
    static void start() throws InterruptedException {
        // A random cluster name keeps this member apart from any other cluster running on the same
        // host.
        Config memberConfig = new Config().setClusterName("cache-" + UUID.randomUUID());
        memberConfig.setProperty("hazelcast.phone.home.enabled", "false");
        memberConfig.setProperty("hazelcast.socket.bind.any", "false");
        memberConfig.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        memberConfig.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        member = Hazelcast.newHazelcastInstance(memberConfig);

        // Only the cluster name is set, so every configurer step runs with default properties and
        // empty optionals.
        HazelcastClientProperties properties = new HazelcastClientProperties();
        properties.setCluster(new ClusterProperties());
        properties.getCluster().setName(memberConfig.getClusterName());
        ClientConfig config = new ClientConfig();
        AbstractHazelcastConfigurer configurer = new AbstractHazelcastConfigurer() {
        };
        configurer.identifyClient(config, new WebApiApplicationInfo(), "test");
        configurer.configureProperties(config, properties, Optional.empty());
        configurer.configureNetwork(config.getNetworkConfig(), properties, Optional.empty());
        configurer.configureConnectionStrategy(config.getConnectionStrategyConfig(), properties);
        configurer.configureSecurity(config.getSecurityConfig(), properties);
        configurer.configureClusterName(config, properties);
        // The member's actual port is added after the configurer has run, so the client connects
        // directly rather than through discovery.
        config.getNetworkConfig().addAddress("127.0.0.1:" + member.getCluster().getLocalMember().getAddress().getPort());
        client = HazelcastClient.newHazelcastClient(config);
        // The client starts asynchronously.
        for (int i = 0; i < 300 && client.getCluster().getMembers().isEmpty(); i++) {
            // Up to 300 waits of 100 ms, about 30 seconds, for the member to show up before any
            // test runs.
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stop() {
        client.shutdown();
        member.shutdown();
    }

    @Test
    void decoratorSetsGetsRemovesExpiresAndSwallowsErrors() throws InterruptedException {
        // All three decorators use the map name "decorated", so entries written with a time to
        // live are read back through the decorator that has none.
        CacheDecorator<String, Object> cache = new HazelcastCacheDecorator<>(client, "decorated");
        // One-second lifetime; the half-second one below expires sooner.
        new HazelcastCacheDecorator<String, Object>(client, "decorated", Duration.ofSeconds(1)).set("expiring", "b");
        new HazelcastCacheDecorator<String, Object>(client, "decorated", Duration.ofMillis(500)).set("brief", "c");
        cache.set("kept", "a");
        assertEquals("a", cache.get("kept"));
        assertEquals("b", cache.get("expiring"));
        cache.remove("kept");
        assertNull(cache.get("kept"));
        // Hazelcast cannot serialize this value; the failure is only logged.
        cache.set("unserializable", new Object());
        assertNull(cache.get("unserializable"));
        // 2.1 seconds outlasts both the one-second and half-second lifetimes, so both entries are
        // gone by the next reads.
        Thread.sleep(2100);
        assertNull(cache.get("expiring"));
        assertNull(cache.get("brief"));
    }

    @Test
    void selectorSuppressesTheCacheOnlyForTheHeader() {
        CacheDecorator<String, Object> real = new HazelcastCacheDecorator<>(client, "selected");
        HeaderBasedCacheSelector<String, Object> selector = new HeaderBasedCacheSelector<>(real);
        WebApiTransaction plain = WebApiTransaction.builder().withTransaction(Transaction.create("test")).build();
        WebApiTransaction suppressed = WebApiTransaction.builder().withTransaction(Transaction.create("test"))
                .withHeaderValues(HeaderBasedCacheSelector.HEADER_NAME, List.of("true")).build();

        // Without the header, the selector returns the very instance it wrapped.
        assertSame(real, selector.select(plain));
        real.set("k", "v");
        // With the header set to "true", the selector returns a different decorator. It reads
        // nothing, and its set and remove leave the real map alone, as the last assertion shows.
        CacheDecorator<String, Object> none = selector.select(suppressed);
        assertNull(none.get("k"));
        none.set("k", "other");
        none.remove("k");
        assertEquals("v", real.get("k"));
    }
}
