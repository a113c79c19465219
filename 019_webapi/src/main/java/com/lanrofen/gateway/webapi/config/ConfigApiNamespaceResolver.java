/*
 * Reads typed configuration values for the application's configuration domain through the
 * inherited load call. Each public getter hands a cast-and-extract lambda to one private
 * getConfigValue, which builds the domain name, loads the entry, applies the lambda and logs the
 * outcome. A missing entry or any RuntimeException yields null rather than an exception. Every log
 * message is written at once and also buffered in a static DeferredLog that replayLogs sends out
 * later.
 */
package com.lanrofen.gateway.webapi.config;

import com.lanrofen.gateway.common.NamespaceResolver;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.DeferredLogging;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.logging.DeferredLog;

/**
 * Config implementation of {@link NamespaceResolver}
 */
public class ConfigApiNamespaceResolver extends NamespaceResolver<ConfigDetail, Config, ConfigApiClient> implements DeferredLogging {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigApiNamespaceResolver.class);

	/**
	 * Static, so the buffer is shared by all instances, and a replay from any one of them emits
	 * the messages of all of them.
	 */
	private static final DeferredLog DEFERRED_LOGGER = new DeferredLog();

	private WebApiApplicationInfo webApiApplicationInfo;
	private ConfigValueDecryptor configValueDecryptor;

	/**
	 * @param configApiClient
	 * 			the {@literal ConfigApiClient} to use when interacting with the configuration API
	 * @param configValueDecryptor
	 * 			the {@link ConfigValueDecryptor} to use when decrypting encrypted values
	 */
	public ConfigApiNamespaceResolver(WebApiApplicationInfo webApiApplicationInfo,
										ConfigApiClient configApiClient,
									  	ConfigValueDecryptor configValueDecryptor) {
		this.webApiApplicationInfo = webApiApplicationInfo;
		// The client goes into the inherited namespaceOperations field rather than through a super
		// constructor.
		super.namespaceOperations = configApiClient;
		this.configValueDecryptor = configValueDecryptor;
	}

	public String getStringConfigValue(String name) {
		return getConfigValue(null, name,
			cd -> ((StringConfig)cd).getStringValue());
	}

	public String getStringConfigValue(String domainPrefix, String name) {
		return getConfigValue(domainPrefix, name,
			cd -> ((StringConfig)cd).getStringValue());
	}

	/**
	 * Passing false makes the log show "****" in place of the decrypted value.
	 */
	public String getEncryptedConfigValue(String key) {
		// the decrypted value must not be written to the logs
		return getConfigValue(null, key,
			cd -> configValueDecryptor.decrypt(((StringConfig)cd).getStringValue()), false);
	}


	public BigDecimal getNumberConfigValue(String name) {
		return getConfigValue(null, name,
			cd -> ((NumberConfig)cd).getNumberValue());
	}


	public BigDecimal getNumberConfigValue(String domainPrefix, String name) {
		return getConfigValue(domainPrefix, name,
			cd -> ((NumberConfig)cd).getNumberValue());
	}

	/**
	 * Returns the detail itself, cast, rather than a field extracted from it.
	 */
	public EndpointConfig getEndpointConfigValue(String key) {
		return getConfigValue(null, key,
			cd -> (EndpointConfig)cd);
	}

	public JsonNode getJsonConfigValue(String name) {
		return getConfigValue(null, name,
			cd -> ((JsonConfig)cd).getJsonValue());
	}


	public JsonNode getJsonConfigValue(String domainPrefix, String name) {
		return getConfigValue(domainPrefix, name,
			cd -> ((JsonConfig)cd).getJsonValue());
	}


	public Map<String, ConfigAdapter<?>> getUserDefinedConfigComponents(String name) {
		return getConfigValue(null, name,
			cd -> ((UserDefinedTypeConfig)cd).getComponents());
	}
	

	/**
	 * Overload for the plain getters, which log the retrieved value.
	 */
	private <R> R getConfigValue(String domainPrefix, String name,
									 Function<ConfigDetail, R> mapper) {
		return getConfigValue(domainPrefix, name, mapper, true);
	}


	private <R> R getConfigValue(String domainPrefix, String name,
									 Function<ConfigDetail, R> mapper, boolean logValue) {
		// Example: prefix "east" with base domain "payments" gives "east.payments"; a null or
		// whitespace-only prefix leaves "payments".
		final String configDomain = applyPrefixIfAvailable(domainPrefix, webApiApplicationInfo.baseConfigDomain());

		LogMessageBuilder logMessageBuilder = new LogMessageBuilder()
			.datum("ConfigDomain", configDomain)
			.datum("ConfigName", name);

		try {
			// A null result is treated as "no such entry", logged at info and returned as null.
			Config config = load(configDomain, name);

			if (config == null) {
				logAtInfoLevel(logMessageBuilder.text("No domain value exists for ConfigName, so returning null").build());

				return null;
			}

			// A detail of another type than the getter expects fails the cast with
			// ClassCastException, which the catch below turns into a warning and null.
			R configValue = mapper.apply(config.getValue());

			// The same builder carries the domain and name set above, so every message names both.
			logAtInfoLevel(logMessageBuilder.datum("ConfigValue", logValue ? configValue : "****").text("Retrieved domain value for ConfigName").build());

			return configValue;
		} catch (RuntimeException e) {
			// Covers failures in load, in the casts and in decryption, so callers see null for
			// both missing and broken entries.
			logAtWarnLevel(logMessageBuilder.text("Unable to retrieve domain value for ConfigName, so returning null").build(), e);
			
			return null;
		}
	}


	private String applyPrefixIfAvailable(String prefix, String name) {
		return StringUtils.isBlank(prefix) ? name : prefix + "." + name;
	}


	private void logAtInfoLevel(String message) {
		// Logged twice on purpose: once into the deferred buffer, once straight to the class
		// logger.
		DEFERRED_LOGGER.info(message);
		LOGGER.info(message);
	}

	private void logAtWarnLevel(String message, Throwable t) {
		DEFERRED_LOGGER.warn(message, t);
		LOGGER.warn(message, t);
	}

	@Override
	public void replayLogs() {
		// Re-emits the buffered messages through the logger of this class.
		DEFERRED_LOGGER.replayTo(ConfigApiNamespaceResolver.class);
	}
}
