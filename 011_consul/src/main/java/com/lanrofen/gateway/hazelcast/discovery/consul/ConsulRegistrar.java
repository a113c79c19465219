/*
 * Registers and deregisters one Hazelcast member as an instance of a Consul service through the
 * agent API, using the member's private address. The constructor fixes a service ID that register
 * and deregister both use, so deregistration removes exactly the entry that register created.
 * Registration attaches the cluster tag, an optional version tag and a TCP health check on the
 * member's own address and port.
 */
package com.lanrofen.gateway.hazelcast.discovery.consul;

import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.agent.model.NewService;
import com.hazelcast.cluster.Address;
import com.hazelcast.logging.ILogger;
import com.hazelcast.spi.discovery.DiscoveryNode;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConsulRegistrar
{
	/**
	 * Discovery filters on this tag, so it must match between registering members and querying
	 * members.
	 */
	static final String CLUSTER_MEMBER_CONSUL_TAG = "hazelcast";
	static final String HEALTH_CHECK_INTERVAL = "30s";
	static final String UNHEALTHY_DEREGISTRATION_PERIOD = "15m";

	private final Address localAddress;
	private final ConsulClient consulClient;
	private final String aclToken;
	private final String serviceId;
	private final String serviceName;
	private final String clusterMemberVersion;

	public ConsulRegistrar(ConsulClient consulClient, String aclToken, String serviceName, String clusterMemberVersion, DiscoveryNode discoveryNode, ILogger logger)
	{
		localAddress = discoveryNode.getPrivateAddress();
		logger.info("Using local DiscoveryNode address: " + localAddress);

		this.aclToken = aclToken;
		this.consulClient = consulClient;
		// For service gateway on host node1.lan at port 5701, the ID is gateway-node1-5701.
		this.serviceId = serviceName + "-" + determineNode() + "-" + localAddress.getPort();
		this.serviceName = serviceName;
		this.clusterMemberVersion = clusterMemberVersion;
	}

	private String determineNode()
	{
		try
		{
			// Keeps the host name up to its first dot, or the whole name when it has no dot. A
			// failed lookup becomes IllegalStateException and aborts construction.
			return StringUtils.substringBefore(localAddress.getInetAddress().getHostName(), ".");
		}
		catch (UnknownHostException e)
		{
			throw new IllegalStateException("Unable to determine local host name", e);
		}
	}

	private String determineLocalHostAddress()
	{
		try
		{
			return localAddress.getInetAddress().getHostAddress();
		}
		catch (UnknownHostException e)
		{
			throw new IllegalStateException("Unable to determine local host address", e);
		}
	}

	public String getServiceId()
	{
		return serviceId;
	}

	public void register()
	{
		NewService newService = new NewService();
		newService.setId(serviceId);
		newService.setName(serviceName);
		newService.setAddress(determineLocalHostAddress());
		newService.setPort(localAddress.getPort());
		newService.setTags(determineTags());

		NewService.Check check = new NewService.Check();
		// Consul opens a TCP connection to this host:port every HEALTH_CHECK_INTERVAL, and the
		// member counts as passing only while the connection succeeds.
		check.setTcp(determineLocalHostAddress() + ":" + localAddress.getPort());
		check.setInterval(HEALTH_CHECK_INTERVAL);

		/*
		 * Once any member is "critical" for UNHEALTHY_DEREGISTRATION_PERIOD it will be automatically removed from the Consul Service Catalog.
		 */
		check.setDeregisterCriticalServiceAfter(UNHEALTHY_DEREGISTRATION_PERIOD);

		newService.setCheck(check);

		consulClient.agentServiceRegister(newService, aclToken);
	}

	private List<String> determineTags()
	{
		// A null version yields [hazelcast], and version 2 yields [hazelcast, version=2].
		return clusterMemberVersion == null ? Arrays.asList(CLUSTER_MEMBER_CONSUL_TAG)
				: Arrays.asList(CLUSTER_MEMBER_CONSUL_TAG, String.format("version=%s", clusterMemberVersion));
	}

	public void deregister()
	{
		consulClient.agentServiceDeregister(serviceId, aclToken);
	}
}
