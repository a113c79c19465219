/*
 * Connects Hazelcast member discovery to a Consul agent. The constructor builds a ConsulClient
 * from the configured host, port and optional TLS settings. When given a discovery node, it also
 * registers that member through ConsulRegistrar, installs a JVM shutdown hook and sleeps before
 * returning. discoverNodes asks Consul for passing instances of the configured service that carry
 * the cluster tag, and turns each one into a discovery node. run is the body of the shutdown hook
 * and deregisters the member. The client, ACL token, service name and datacenter are fixed at
 * construction and shared by all three steps.
 */
package com.lanrofen.gateway.hazelcast.discovery.consul;

import com.ecwid.consul.transport.TLSConfig;
import com.ecwid.consul.v1.ConsulClient;
import com.ecwid.consul.v1.QueryParams;
import com.ecwid.consul.v1.Response;
import com.ecwid.consul.v1.health.HealthServicesRequest;
import com.ecwid.consul.v1.health.model.HealthService;
import com.hazelcast.cluster.Address;
import com.hazelcast.logging.ILogger;
import com.hazelcast.spi.discovery.AbstractDiscoveryStrategy;
import com.hazelcast.spi.discovery.DiscoveryNode;
import com.hazelcast.spi.discovery.SimpleDiscoveryNode;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ConsulDiscoveryStrategy extends AbstractDiscoveryStrategy implements Runnable
{
	private final ConsulClient consulClient;
	private final String serviceName;

	private final String aclToken;
	private final String datacenter;

	/**
	 * Set only when a discovery node was supplied, otherwise it stays null, which run checks
	 * before deregistering.
	 */
	private ConsulRegistrar registrar;

	public ConsulDiscoveryStrategy(DiscoveryNode discoveryNode, ILogger logger, Map<String, Comparable> properties)
	{
		super(logger, properties);

		consulClient = createConsulClient(logger);
		aclToken = (String) getOrDefault(ConsulDiscoveryConfiguration.ACL_TOKEN, null);
		serviceName = getOrDefault(ConsulDiscoveryConfiguration.SERVICE_NAME, "");
		datacenter = (String) getOrDefault(ConsulDiscoveryConfiguration.DATACENTER, null);

		// With a null discovery node there is no local address to advertise, so nothing is
		// registered, and neither the hook nor the pause is added. Discovery still works.
		if (discoveryNode != null)
		{
			String clusterMemberVersion = (String) getOrDefault(ConsulDiscoveryConfiguration.CLUSTER_MEMBER_VERSION, null);
			logger.info("Registering as cluster member with Consul");
			registrar = new ConsulRegistrar(consulClient, aclToken, serviceName, clusterMemberVersion, discoveryNode, logger);
			registrar.register();
			logger.info("Registered as cluster member with Consul using ID: " + registrar.getServiceId());
			// The hook is added only after register returns, so a registration that throws leaves
			// no hook behind.
			addShutdownHookForDeregistration();
			pauseBeforeDiscovery(logger);
		}
	}

	private ConsulClient createConsulClient(ILogger logger)
	{
		String agentHost = getOrDefault(ConsulDiscoveryConfiguration.AGENT_HOST, ConsulDiscoveryConfiguration.AGENT_HOST_DEFAULT);
		String agentPortText = (String) getOrNull(ConsulDiscoveryConfiguration.AGENT_PORT);
		// Non-blank, digit-only text is parsed and anything else falls back to 8500. For example,
		// "8600" gives 8600, while "" or "85a0" gives 8500. isNumeric rejects a sign, so "-1" also
		// gives 8500.
		int agentPort = StringUtils.isBlank(agentPortText) || !StringUtils.isNumeric(agentPortText) ? ConsulDiscoveryConfiguration.AGENT_PORT_DEFAULT
				: Integer.valueOf(agentPortText);

		String keyStoreInstanceType = (String) getOrNull(ConsulDiscoveryConfiguration.AGENT_TLS_KEYSTORE_INSTANCE_TYPE);
		String certificatePath = (String) getOrNull(ConsulDiscoveryConfiguration.AGENT_TLS_CERTIFICATE_PATH);
		String certificatePassword = (String) getOrNull(ConsulDiscoveryConfiguration.AGENT_TLS_CERTIFICATE_PASSWORD);
		String keyStorePath = (String) getOrNull(ConsulDiscoveryConfiguration.AGENT_TLS_KEYSTORE_PATH);
		String keyStorePassword = (String) getOrNull(ConsulDiscoveryConfiguration.AGENT_TLS_KEYSTORE_PASSWORD);

		// TLS is chosen as soon as any one of the five TLS properties is non-blank, and all five
		// are then passed on as read.
		if (StringUtils.isAllBlank(keyStoreInstanceType, certificatePath, certificatePassword, keyStorePath, keyStorePassword))
		{
			logger.info("Connecting to Consul agent on host " + agentHost + " and port " + agentPort);
			return new ConsulClient(agentHost, agentPort);
		}

		// The keystore instance type must exactly match a constant name of
		// TLSConfig.KeyStoreInstanceType, or valueOf throws and construction fails.
		TLSConfig tlsConfig = new TLSConfig(TLSConfig.KeyStoreInstanceType.valueOf(keyStoreInstanceType), certificatePath, certificatePassword, keyStorePath,
				keyStorePassword);
		logger.info("Connecting to Consul agent on host " + agentHost + " and port " + agentPort + " using TLS configuration");
		return new ConsulClient(agentHost, agentPort, tlsConfig);
	}

	private void addShutdownHookForDeregistration()
	{
		Thread shutdownThread = new Thread(this);
		Runtime.getRuntime().addShutdownHook(shutdownThread);
	}

	private void pauseBeforeDiscovery(ILogger logger)
	{
		// A configured value is converted to Long, the default is an Integer
		long discoveryDelayMillis = ((Number) getOrDefault(ConsulDiscoveryConfiguration.DISCOVERY_DELAY_MILLIS,
				ConsulDiscoveryConfiguration.DISCOVERY_DELAY_MILLIS_DEFAULT)).longValue();
		try
		{
			logger.info("Pausing for " + discoveryDelayMillis + "ms after registration to give other simultaneously started members time to start up before discovery");
			Thread.sleep(discoveryDelayMillis);
		}
		catch (InterruptedException e)
		{
			// An interrupted sleep is logged and construction carries on without the rest of the
			// delay.
			logger.warning("Unable to pause between registration and discovery of other cluster members", e);
		}
	}

	@Override
	public Iterable<DiscoveryNode> discoverNodes()
	{
		List<DiscoveryNode> discoveryNodes = new ArrayList<>();

		try
		{
			// Only instances whose health checks pass and that carry the cluster tag are returned.
			HealthServicesRequest request = HealthServicesRequest.newBuilder().setDatacenter(datacenter).setTag(ConsulRegistrar.CLUSTER_MEMBER_CONSUL_TAG)
					.setPassing(true).setQueryParams(QueryParams.DEFAULT).setToken(aclToken).build();

			Response<List<HealthService>> healthServices = consulClient.getHealthServices(serviceName, request);

			if (healthServices.getValue().isEmpty())
			{
				getLogger().info("Unable to Discover any healthy cluster members for " + serviceName);
			}
			else
			{
				for (HealthService healthService : healthServices.getValue())
				{
					try
					{
						HealthService.Service service = healthService.getService();
						// Each node uses the address and port the instance registered with, which
						// ConsulRegistrar sets to the member's private host address and port.
						discoveryNodes.add(new SimpleDiscoveryNode(new Address(service.getAddress(), service.getPort())));

						getLogger().info("Discovered healthy cluster member at " + service.getAddress() + ":" + service.getPort());
					}
					catch (UnknownHostException e)
					{
						// An unresolvable host skips only that instance, and the rest are still
						// added.
						getLogger().warning("An error occurred processing discovery of " + healthService, e);
					}
				}
			}
		}
		catch (RuntimeException e)
		{
			// A runtime failure is logged, and the nodes collected before it are returned instead
			// of an error.
			getLogger().severe("An error occurred retrieving and processing healthy Hazelcast instances from Consul", e);
		}

		return discoveryNodes;
	}

	@Override
	public void run()
	{
		try
		{
			if (registrar != null)
			{
				getLogger().info("Deregistering from Consul as ID: " + registrar.getServiceId());
				registrar.deregister();
			}
		}
		catch (RuntimeException e)
		{
			getLogger().severe("An error occurred deregistering from Consul", e);
		}
	}
}
