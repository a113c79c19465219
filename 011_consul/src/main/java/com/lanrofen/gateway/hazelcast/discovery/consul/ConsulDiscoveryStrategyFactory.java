/*
 * Hands the Consul discovery strategy to Hazelcast. getConfigurationProperties lists all twelve
 * definitions from ConsulDiscoveryConfiguration so that Hazelcast can check and convert configured
 * values. getDiscoveryStrategyType names the class, and newDiscoveryStrategy constructs it.
 */
package com.lanrofen.gateway.hazelcast.discovery.consul;

import com.hazelcast.config.properties.PropertyDefinition;
import com.hazelcast.logging.ILogger;
import com.hazelcast.spi.discovery.DiscoveryNode;
import com.hazelcast.spi.discovery.DiscoveryStrategy;
import com.hazelcast.spi.discovery.DiscoveryStrategyFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Factory to generate Consul Discovery Strategy
 */
public class ConsulDiscoveryStrategyFactory implements DiscoveryStrategyFactory
{
	@Override
	public Collection<PropertyDefinition> getConfigurationProperties()
	{
		// Hazelcast rejects configured properties that are not in this list, so any new definition
		// in ConsulDiscoveryConfiguration must be added here too.
		return Arrays.asList(ConsulDiscoveryConfiguration.ACL_TOKEN, ConsulDiscoveryConfiguration.AGENT_HOST, ConsulDiscoveryConfiguration.AGENT_PORT,
				ConsulDiscoveryConfiguration.AGENT_TLS_KEYSTORE_INSTANCE_TYPE, ConsulDiscoveryConfiguration.AGENT_TLS_KEYSTORE_PATH,
				ConsulDiscoveryConfiguration.AGENT_TLS_KEYSTORE_PASSWORD, ConsulDiscoveryConfiguration.AGENT_TLS_CERTIFICATE_PATH,
				ConsulDiscoveryConfiguration.AGENT_TLS_CERTIFICATE_PASSWORD, ConsulDiscoveryConfiguration.CLUSTER_MEMBER_VERSION,
				ConsulDiscoveryConfiguration.DATACENTER, ConsulDiscoveryConfiguration.DISCOVERY_DELAY_MILLIS, ConsulDiscoveryConfiguration.SERVICE_NAME);
	}

	@Override
	public Class<? extends DiscoveryStrategy> getDiscoveryStrategyType()
	{
		return ConsulDiscoveryStrategy.class;
	}

	@Override
	public DiscoveryStrategy newDiscoveryStrategy(DiscoveryNode discoveryNode, ILogger logger, Map<String, Comparable> properties)
	{
		// Construction does real work: it connects to Consul, may register the member, and may
		// block for the discovery delay before returning.
		return new ConsulDiscoveryStrategy(discoveryNode, logger, properties);
	}
}
