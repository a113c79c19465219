package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.exception.EncryptionException;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.caching.AbstractApplicationDatagridClientConfigurer;
import com.lanrofen.gateway.webapi.caching.HazelcastClientProperties;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.spring.transaction.HazelcastTransactionManager;
import com.hazelcast.spring.transaction.ManagedTransactionalTaskContext;
import com.hazelcast.transaction.TransactionalTaskContext;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring Boot AutoConfiguration class for the application specific cache.
 * <br>
 * The application specific cache is exposed via a Hazelcast Client connected to
 * the Data Grid.
 */
@Configuration
public class ApplicationCachingAutoConfiguration extends AbstractHazelcastConfigurer {

	/**
	 * @return the properties used for the application hazelcast client instance
	 */
	@ConfigurationProperties("application.hazelcast")
	@Bean
	public HazelcastClientProperties applicationHazelcastProperties() {
		// Bound from the application.hazelcast prefix, including group, connection and network
		// settings.
		return new HazelcastClientProperties();
	}

	/**
	 * The given bean is optional ({@code @ConditionalOnProperty}).
	 *
	 * @param encryptUtils            Utility class for encryption
	 * @param applicationHazelcastProperties A HazelcastClientProperties used to obtain properties
	 * @param webApiApplicationInfo   application info used to build the instance name
	 * @param applicationDatagridClientConfigurer object for client configuration
	 * @return Newly created and configured {@code HazelcastInstance} for applications
	 * @throws EncryptionException unable to decrypt Data Grid password
	 */
	@Bean
	@ConditionalOnProperty("application.hazelcast.group.name")
	@ConditionalOnBean(AbstractApplicationDatagridClientConfigurer.class)
	public HazelcastInstance applicationHazelcastInstance(
			EncryptUtils encryptUtils,
			HazelcastClientProperties applicationHazelcastProperties,
			WebApiApplicationInfo webApiApplicationInfo,
			AbstractApplicationDatagridClientConfigurer applicationDatagridClientConfigurer) throws EncryptionException {

		// Created only when application.hazelcast.group.name is set and a datagrid configurer bean
		// exists. Implementation "orders" with version "2.1" gives instance name
		// "app-orders-v2.1". Every setting must be applied before the client is built below.
		final ClientConfig config = new ClientConfig();

		// instance name built from the application implementation and version
		config.setInstanceName("app-" + webApiApplicationInfo.getImplementation()
				+ "-v" + webApiApplicationInfo.getVersion());

		// timeout for a Hazelcast request to be handled by the cluster
		config.setProperty("hazelcast.client.invocation.timeout.seconds",
				applicationHazelcastProperties.getInvocationTimeoutSecondsText());

		// turn reporting & statistics on
		config.setProperty("hazelcast.client.statistics.enabled", "true");

		// Hazelcast license key
		configureLicenseKey(config, applicationHazelcastProperties);

		// Network configuration
		configureNetwork(config, applicationHazelcastProperties);

		// Group
		configureGroup(config, encryptUtils, applicationHazelcastProperties);

		// serializers
		applicationDatagridClientConfigurer.configureRegisteredSerializers(config.getSerializationConfig());

		// set up near caches
		applicationDatagridClientConfigurer.configureNearCache(config);

		// The client connects while the bean is created. If no member answers, startup waits
		// through the configured attempt limit and period.
		return HazelcastClient.newHazelcastClient(config);

	}

	/**
	 * Application hazelcast Transaction Manager instance.
	 *
	 * @param applicationHazelcastInstance The Hazelcast instance for application data.
	 * @return The Hazelcast transaction Manager.
	 */
	@Bean
	@ConditionalOnBean(name = "applicationHazelcastInstance")
	public HazelcastTransactionManager hazelcastTransactionManager(HazelcastInstance applicationHazelcastInstance) {
		// Exists only alongside applicationHazelcastInstance, so there is no Hazelcast transaction
		// support when the group name is unset.
		return new HazelcastTransactionManager(applicationHazelcastInstance);
	}

	/**
	 * Application hazelcast Transaction context.
	 *
	 * @param transactionManager The transaction Manager for managing transactions.
	 * @return The Transaction Context for managing current transactions.
	 */
	@Bean
	@ConditionalOnBean(HazelcastTransactionManager.class)
	public TransactionalTaskContext hazelcastTransactionalTaskContext(HazelcastTransactionManager transactionManager) {
		// The context works on the transaction held by this manager, so it is usable only inside a
		// Spring-managed transaction.
		return new ManagedTransactionalTaskContext(transactionManager);
	}
}
