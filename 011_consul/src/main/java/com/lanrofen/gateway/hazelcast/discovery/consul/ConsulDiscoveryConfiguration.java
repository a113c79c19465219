/*
 * Declares the property definitions that Consul discovery reads from the Hazelcast discovery
 * configuration, together with the fallback values used when a property is absent.
 * ConsulDiscoveryStrategyFactory hands these definitions to Hazelcast, and ConsulDiscoveryStrategy
 * reads them through getOrDefault and getOrNull. Every property is marked optional except
 * service-name, which uses the two-argument constructor.
 */
package com.lanrofen.gateway.hazelcast.discovery.consul;

import com.hazelcast.config.properties.PropertyDefinition;
import com.hazelcast.config.properties.PropertyTypeConverter;
import com.hazelcast.config.properties.SimplePropertyDefinition;

/**
 * Class to hold Configuration values used for Consul Discovery Strategy
 */
public class ConsulDiscoveryConfiguration
{
	public static final PropertyDefinition AGENT_HOST = new SimplePropertyDefinition("agent-host", true, PropertyTypeConverter.STRING);
	public static final String AGENT_HOST_DEFAULT = "localhost";
	/**
	 * The port is declared as a string, not a number. ConsulDiscoveryStrategy parses it itself and
	 * falls back to AGENT_PORT_DEFAULT when the text is blank or not all digits.
	 */
	public static final PropertyDefinition AGENT_PORT = new SimplePropertyDefinition("agent-port", true, PropertyTypeConverter.STRING);
	public static final int AGENT_PORT_DEFAULT = 8500;
	public static final PropertyDefinition AGENT_TLS_KEYSTORE_INSTANCE_TYPE = new SimplePropertyDefinition("agent-tls-keystore-instance-type", true,
			PropertyTypeConverter.STRING);
	public static final PropertyDefinition AGENT_TLS_KEYSTORE_PATH = new SimplePropertyDefinition("agent-tls-keystore-path", true, PropertyTypeConverter.STRING);
	public static final PropertyDefinition AGENT_TLS_KEYSTORE_PASSWORD = new SimplePropertyDefinition("agent-tls-keystore-password", true, PropertyTypeConverter.STRING);
	public static final PropertyDefinition AGENT_TLS_CERTIFICATE_PATH = new SimplePropertyDefinition("agent-tls-certificate-path", true, PropertyTypeConverter.STRING);
	public static final PropertyDefinition AGENT_TLS_CERTIFICATE_PASSWORD = new SimplePropertyDefinition("agent-tls-certificate-password", true,
			PropertyTypeConverter.STRING);
	public static final PropertyDefinition CLUSTER_MEMBER_VERSION = new SimplePropertyDefinition("cluster-member-version", true, PropertyTypeConverter.STRING);
	public static final PropertyDefinition DATACENTER = new SimplePropertyDefinition("datacenter", true, PropertyTypeConverter.STRING);
	public static final PropertyDefinition SERVICE_NAME = new SimplePropertyDefinition("service-name", PropertyTypeConverter.STRING);
	public static final PropertyDefinition ACL_TOKEN = new SimplePropertyDefinition("acl-token", true, PropertyTypeConverter.STRING);
	/**
	 * Milliseconds a registering member sleeps after registration. Only a strategy built with a
	 * non-null discovery node pauses.
	 */
	public static final PropertyDefinition DISCOVERY_DELAY_MILLIS = new SimplePropertyDefinition("discovery-delay-millis", true, PropertyTypeConverter.LONG);
	public static final int DISCOVERY_DELAY_MILLIS_DEFAULT = 5000;
}
