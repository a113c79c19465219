package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.exception.EncryptionException;
import com.lanrofen.gateway.webapi.caching.HazelcastClientProperties;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.client.config.ClientNetworkConfig;
import com.hazelcast.config.GroupConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class to be extended by classes which configure Hazelcast clients
 */
public abstract class AbstractHazelcastConfigurer {

	protected void configureLicenseKey(ClientConfig config, HazelcastClientProperties hazelcastProperties) {
		// A blank or missing license key leaves the client's license unset instead of setting an
		// empty one.
		if (StringUtils.isNotBlank(hazelcastProperties.getLicenseKey())) {
			config.setLicenseKey(hazelcastProperties.getLicenseKey());
		}
	}

	protected void configureNetwork(ClientNetworkConfig networkConfig,
			HazelcastClientProperties hazelcastProperties) {
		networkConfig
				.setConnectionTimeout(hazelcastProperties.getConnection().getTimeout())
				.setConnectionAttemptLimit(hazelcastProperties.getConnection().getAttemptLimit())
				.setConnectionAttemptPeriod(hazelcastProperties.getConnection().getAttemptPeriod());

		if (StringUtils.isNotBlank(hazelcastProperties.getNetworkTcpipMembers())) {
			// Members are split on commas without trimming, so "a, b" yields " b" and "a,,b"
			// yields an empty address.
			String[] addresses = hazelcastProperties.getNetworkTcpipMembers().split(",");
			for (String address : addresses) {
				networkConfig.addAddress(address);
			}
		}
	}

	protected void configureGroup(GroupConfig groupConfig, EncryptUtils encryptUtils,
			HazelcastClientProperties hazelcastProperties) throws EncryptionException {
		// The group password is held encrypted in properties; decryption failure throws
		// EncryptionException and the client is never created.
		groupConfig
				.setName(hazelcastProperties.getGroup().getName())
				.setPassword(encryptUtils.decrypt(hazelcastProperties.getGroup().getPassword()));
	}

}
