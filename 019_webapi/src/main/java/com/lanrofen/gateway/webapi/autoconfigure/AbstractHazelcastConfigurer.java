package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.exception.EncryptionException;
import com.lanrofen.gateway.webapi.caching.HazelcastClientProperties;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.client.config.ClientNetworkConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class to be extended by classes which configure Hazelcast clients
 */
public abstract class AbstractHazelcastConfigurer {

	protected void configureLicenseKey(ClientConfig config, HazelcastClientProperties hazelcastProperties) {
		// A blank or missing license key leaves the client's license unset instead of setting an
		// empty one. Hazelcast 4 takes it as a property; its clients read none.
		if (StringUtils.isNotBlank(hazelcastProperties.getLicenseKey())) {
			config.setProperty("hazelcast.enterprise.license.key", hazelcastProperties.getLicenseKey());
		}
	}

	protected void configureNetwork(ClientConfig config,
			HazelcastClientProperties hazelcastProperties) {
		ClientNetworkConfig networkConfig = config.getNetworkConfig()
				.setConnectionTimeout(hazelcastProperties.getConnection().getTimeout());
		// The client retries every attempt period until attempt limit times the period has passed.
		config.getConnectionStrategyConfig().getConnectionRetryConfig()
				.setInitialBackoffMillis(hazelcastProperties.getConnection().getAttemptPeriod())
				.setMaxBackoffMillis(hazelcastProperties.getConnection().getAttemptPeriod())
				.setClusterConnectTimeoutMillis((long) hazelcastProperties.getConnection().getAttemptLimit()
						* hazelcastProperties.getConnection().getAttemptPeriod());

		if (StringUtils.isNotBlank(hazelcastProperties.getNetworkTcpipMembers())) {
			// Members are split on commas without trimming, so "a, b" yields " b" and "a,,b"
			// yields an empty address.
			String[] addresses = hazelcastProperties.getNetworkTcpipMembers().split(",");
			for (String address : addresses) {
				networkConfig.addAddress(address);
			}
		}
	}

	protected void configureGroup(ClientConfig config, EncryptUtils encryptUtils,
			HazelcastClientProperties hazelcastProperties) throws EncryptionException {
		// The group name is the cluster name. The group password is held encrypted in properties;
		// decryption failure throws EncryptionException and the client is never created. The
		// identity is sent only with a password, since an open-source member rejects any.
		config.setClusterName(hazelcastProperties.getGroup().getName());
		if (StringUtils.isNotBlank(hazelcastProperties.getGroup().getPassword())) {
			config.getSecurityConfig().setUsernamePasswordIdentityConfig(hazelcastProperties.getGroup().getName(),
					encryptUtils.decrypt(hazelcastProperties.getGroup().getPassword()));
		}
	}

}
