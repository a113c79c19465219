/*
 * Finds the locker configuration for a category in a namespace config store and keeps it in
 * memory. getDynamicConfig reads through a Guava loading cache that calls load on a miss. load
 * tries the entry named MapLocker- plus the category, then MapLocker-__default, and otherwise
 * returns an empty StringConfig. Results are held per category for a bounded count and lifetime,
 * so store changes show only after expiry.
 */
package com.lanrofen.gateway.webapi.serviceclient;

import com.lanrofen.gateway.common.NamespaceOperations;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.config.Config;
import com.lanrofen.gateway.webapi.config.StringConfig;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapLockerConfigLoader extends CacheLoader<String, StringConfig> {

	
	private static final String MAP_LOCKER_NAME_PREFIX = "MapLocker-";
	private static final String MAP_LOCKER_NAME_DEFAULT = MAP_LOCKER_NAME_PREFIX + "__default";
	
	private final static Logger LOGGER = LoggerFactory.getLogger(MapLockerConfigLoader.class);
	
	private NamespaceOperations<Config> namespaceOperations;
	private String configDomain;
	private LoadingCache<String, StringConfig> cache;
	
	
	public MapLockerConfigLoader(NamespaceOperations<Config> namespaceOperations, String configDomain) {
		// Defaults to at most 1000 categories, each dropped 15 minutes after it was loaded.
		this(namespaceOperations, configDomain, 1000, 15);
	}
	
	public MapLockerConfigLoader(NamespaceOperations<Config> namespaceOperations, String configDomain, int cacheMaxSize, int cacheMaxLifetime) {
		this.namespaceOperations = namespaceOperations;
		this.configDomain = configDomain;
		
		// The cache is built with this loader, so load runs on each miss; entries are evicted by
		// size and by time since written.
		this.cache = CacheBuilder.newBuilder()
				.maximumSize(cacheMaxSize)
				.expireAfterWrite(cacheMaxLifetime, TimeUnit.MINUTES)
				.build(this);
	}
	
	
	/**
	 * Guava wraps checked exceptions thrown by load in ExecutionException.
	 */
	public StringConfig getDynamicConfig(String category) throws ExecutionException {
		return cache.get(category);
	}	
	
	@Override
	public StringConfig load(String category) throws Exception {
		LogMessageBuilder logMessageBuilder = new LogMessageBuilder()
				.datum("ConfigDomain", this.configDomain);
		
		// For example category "Billing.InvoiceService.v1.getInvoice" is looked up under the name
		// "MapLocker-Billing.InvoiceService.v1.getInvoice".
		Config config = this.namespaceOperations.findByDomainAndName(this.configDomain, MAP_LOCKER_NAME_PREFIX + category);
		if(config == null) {
			
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug(logMessageBuilder
					.datum("ConfigName", category)
					.text("Did not find Map Locker StringConfig, checking for " + MAP_LOCKER_NAME_DEFAULT)
					.build());
			}
			
			// If a config is not found for the category, check for and apply a default
			config = this.namespaceOperations.findByDomainAndName(this.configDomain, MAP_LOCKER_NAME_DEFAULT);
			
			if(config==null) {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug(logMessageBuilder
						.datum("ConfigName", MAP_LOCKER_NAME_DEFAULT)
						.text("Did not find Map Locker StringConfig")
						.build());
				}
				// An empty config rather than null, because a Guava loading cache rejects null
				// from load; this result is cached like any other until it expires.
				return new StringConfig(null);
			} else {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug(logMessageBuilder
						.datum("ConfigName", category)
						.text("Found default Map Locker StringConfig")
						.build());
				}
				// The default's value is cached under the requested category. An entry added later
				// for that category therefore applies only after this one expires.
				return (StringConfig)config.getValue();
			}
			
		} else {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug(logMessageBuilder
					.datum("ConfigName", category)
					.text("Found Map Locker StringConfig")
					.build());
			}
			// The cast expects a StringConfig value; any other type throws ClassCastException,
			// which reaches the caller wrapped by the cache.
			return (StringConfig)config.getValue();
		}
	}
}
