package com.lanrofen.gateway.stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.config.Config;
import com.hazelcast.config.InvalidConfigurationException;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Members started by {@link HazelcastMemberStub} against a {@link ConsulStub}, all on loopback.
 */
class HazelcastMemberStubTest {

    private static final String TOKEN = "secret";

    private final List<HazelcastInstance> members = new ArrayList<>();
    private HttpServer consul;
    private int consulPort;

    @BeforeEach
    void startConsul() throws IOException {
        consulPort = freePort();
        consul = ConsulStub.start(consulPort, TOKEN);
    }

    @AfterEach
    void stop() {
        members.forEach(HazelcastInstance::shutdown);
        consul.stop(0);
    }

    /** Deregistration runs in a JVM shutdown hook, so this member runs in a JVM of its own. */
    @Test
    void memberRegistersAndDeregistersOnShutdown() throws Exception {
        assertEquals(0, health("registering"));
        Path log = Paths.get("target", "registering-member.log");
        Process member = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), HazelcastMemberStub.class.getName(), "registering",
                String.valueOf(freePort()), "127.0.0.1:" + consulPort, TOKEN).redirectErrorStream(true)
                .redirectOutput(log.toFile()).start();
        try {
            long deadline = System.currentTimeMillis() + 60_000;
            while (!Files.readString(log).contains("listening on") && member.isAlive() && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
            assertEquals(1, health("registering"));
        } finally {
            member.destroy();
            member.waitFor(30, TimeUnit.SECONDS);
        }
        assertEquals(0, health("registering"));
    }

    @Test
    void secondMemberDiscoversFirstAndJoinsItsCluster() throws IOException {
        members.add(HazelcastMemberStub.start("joining", freePort(), "127.0.0.1", consulPort, TOKEN));
        members.add(HazelcastMemberStub.start("joining", freePort(), "127.0.0.1", consulPort, TOKEN));
        assertEquals(2, health("joining"));
        assertEquals(2, members.get(0).getCluster().getMembers().size());
        assertEquals(2, members.get(1).getCluster().getMembers().size());
    }

    @Test
    void missingServiceNameIsRefused() throws IOException {
        Config config = HazelcastMemberStub.config("unnamed", freePort(), "127.0.0.1", consulPort, TOKEN);
        config.getNetworkConfig().getJoin().getDiscoveryConfig().getDiscoveryStrategyConfigs().iterator().next()
                .removeProperty("service-name");
        RuntimeException refused = assertThrows(RuntimeException.class, () -> members.add(Hazelcast.newHazelcastInstance(config)));
        assertEquals(InvalidConfigurationException.class, refused.getCause().getClass());
        assertEquals("Missing property 'service-name' on discovery strategy", refused.getCause().getMessage());
    }

    private int health(String service) throws IOException {
        return new ObjectMapper().readValue(new URL("http://127.0.0.1:" + consulPort + "/v1/health/service/" + service
                + "?token=" + TOKEN), List.class).size();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
