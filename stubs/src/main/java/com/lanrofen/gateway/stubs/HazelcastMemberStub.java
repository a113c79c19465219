package com.lanrofen.gateway.stubs;

import com.hazelcast.config.Config;
import com.hazelcast.config.DiscoveryStrategyConfig;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.lanrofen.gateway.hazelcast.discovery.consul.ConsulDiscoveryConfiguration;
import com.lanrofen.gateway.hazelcast.discovery.consul.ConsulDiscoveryStrategy;

/**
 * A small program starting a real Hazelcast member for local runs and tests, bound to 127.0.0.1. It
 * registers at and finds its peers through a Consul agent (or {@link ConsulStub}) with
 * {@link ConsulDiscoveryStrategy}, the cluster name being the Consul service name; multicast is off.
 * <p>
 * Start: {@code HazelcastMemberStub <cluster-name> <port> <consul-host>:<consul-port> [<acl-token>]}.
 */
public class HazelcastMemberStub {

    public static HazelcastInstance start(String clusterName, int port, String consulHost, int consulPort, String aclToken) {
        return Hazelcast.newHazelcastInstance(config(clusterName, port, consulHost, consulPort, aclToken));
    }

    public static Config config(String clusterName, int port, String consulHost, int consulPort, String aclToken) {
        Config config = new Config().setClusterName(clusterName);
        config.setProperty("hazelcast.discovery.enabled", "true");
        config.setProperty("hazelcast.socket.bind.any", "false");
        // No call home to the maker's server: runs stay on this machine.
        config.setProperty("hazelcast.phone.home.enabled", "false");
        NetworkConfig network = config.getNetworkConfig().setPort(port).setPortAutoIncrement(false);
        network.getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        JoinConfig join = network.getJoin();
        join.getMulticastConfig().setEnabled(false);

        DiscoveryStrategyConfig consul = new DiscoveryStrategyConfig(ConsulDiscoveryStrategy.class.getName());
        consul.addProperty(ConsulDiscoveryConfiguration.AGENT_HOST.key(), consulHost);
        consul.addProperty(ConsulDiscoveryConfiguration.AGENT_PORT.key(), consulPort);
        consul.addProperty(ConsulDiscoveryConfiguration.SERVICE_NAME.key(), clusterName);
        if (aclToken != null && !aclToken.isBlank()) {
            consul.addProperty(ConsulDiscoveryConfiguration.ACL_TOKEN.key(), aclToken);
        }
        join.getDiscoveryConfig().addDiscoveryStrategyConfig(consul);
        return config;
    }

    public static void main(String[] args) {
        String[] consul = args[2].split(":");
        HazelcastInstance member = start(args[0], Integer.parseInt(args[1]), consul[0], Integer.parseInt(consul[1]),
                args.length > 3 ? args[3] : null);
        System.out.println("Hazelcast member of cluster " + args[0] + " listening on " + member.getCluster().getLocalMember().getAddress());
    }
}
