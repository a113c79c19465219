/*
 * Serves Hystrix configs per command name through a Guava LoadingCache that uses this object as
 * its own loader. On a miss, load looks the name up in the config domain. If that fails it tries
 * the shared default entry, renamed to the requested command, and otherwise builds a fresh
 * HystrixConfig for the name. Each loaded config has its command, collapser and thread pool
 * properties written into the global Archaius configuration under hystrix.command.NAME.,
 * hystrix.collapser.NAME. and hystrix.threadpool.NAME. prefixes. Publishing happens only on load,
 * so values re-reach Archaius only after an entry expires or is evicted.
 */
package com.lanrofen.gateway.webapi.serviceclient.hystrix;

import com.lanrofen.gateway.common.NamespaceOperations;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.webapi.config.Config;
import com.lanrofen.gateway.webapi.config.HystrixConfig;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.netflix.config.ConfigurationManager;
import com.netflix.hystrix.HystrixCollapserProperties;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.AbstractConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the Hystrix configuration for a command name. If not found, then the {@value #DEFAULT_COMMAND_NAME}
 * configuration is used for that command. If that isn't found either, a new HystrixConfig for the command name is
 * created. The loaded properties are also published to the Archaius configuration.
 */
public class HystrixDynamicConfigLoader extends CacheLoader<String, HystrixConfig>{
    /**
     * Name of the fallback entry in the config domain, used when no entry exists for the requested
     * command.
     */
    private static final String DEFAULT_COMMAND_NAME = "__default";
    private static final Logger LOGGER = LoggerFactory.getLogger(HystrixDynamicConfigLoader.class);

    private NamespaceOperations<Config> namespaceOperations;
    private String configDomain;
    /**
     * Entries expire a fixed time after being written, not after last access, so a changed stored
     * config is picked up at most one lifetime later.
     */
    private LoadingCache<String, HystrixConfig> cache;

    public HystrixDynamicConfigLoader(NamespaceOperations<Config> namespaceOperations, String configDomain) {
        // Default cache: at most 1000 entries, each expiring 15 minutes after being written
        this(namespaceOperations, configDomain, 1000, 15);
    }

    /**
     * cacheMaxLifetime is in minutes; cacheMaxSize caps the entry count, and Guava evicts entries
     * as the cap is approached.
     */
    public HystrixDynamicConfigLoader(NamespaceOperations<Config> namespaceOperations, String configDomain,
            int cacheMaxSize, int cacheMaxLifetime) {
        this.namespaceOperations = namespaceOperations;
        this.configDomain = configDomain;
        // Passing this as the loader makes every cache miss call load below.
        this.cache = CacheBuilder.newBuilder()
                .maximumSize(cacheMaxSize)
                .expireAfterWrite(cacheMaxLifetime, TimeUnit.MINUTES)
                .build(this);
    }

    public HystrixConfig getDynamicConfig(final String commandName) throws ExecutionException {
        // Guava wraps checked exceptions thrown by load in ExecutionException, which callers catch
        // and log.
        return this.cache.get(commandName);
    }

    public Cache<String, HystrixConfig> getCache() {
        // Exposed so callers can inspect or invalidate entries; an invalidated command is reloaded
        // and its properties republished on its next lookup.
        return this.cache;
    }

    @Override
    public HystrixConfig load(String commandName) throws Exception {
        HystrixConfig hystrixConfig = findHystrixConfigByCommandNameOrDefault(commandName);

        // Reached only when neither the command's own entry nor the default entry exists, so
        // callers always receive a config.
        if (hystrixConfig == null) {
            hystrixConfig = new HystrixConfig(commandName);
        }

        // Runs on every load, including the fresh-config case, so Archaius always carries values
        // for a command once it has been loaded.
        addArchaiusProperties(hystrixConfig);

        return hystrixConfig;
    }

    private HystrixConfig findHystrixConfigByCommandNameOrDefault(final String commandName) {
        LogMessageBuilder logMessageBuilder = new LogMessageBuilder().datum("ConfigDomain", this.configDomain);
        Config config = this.namespaceOperations.findByDomainAndName(this.configDomain, commandName);
        if (config == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(logMessageBuilder
                        .datum("ConfigName", commandName)
                        .text("Did not find HystrixConfig, checking for " + DEFAULT_COMMAND_NAME)
                        .build());
            }
            // Second lookup for the shared default entry, reached only after the command-specific
            // lookup returned nothing.
            config = this.namespaceOperations.findByDomainAndName(this.configDomain, DEFAULT_COMMAND_NAME);
            if (config == null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(logMessageBuilder
                            .datum("ConfigName", DEFAULT_COMMAND_NAME)
                            .text("Did not find HystrixConfig")
                            .build());
                }
                return null;
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(logMessageBuilder
                        .datum("ConfigName", DEFAULT_COMMAND_NAME)
                        .text("Found HystrixConfig")
                        .build());
            }
            HystrixConfig hystrixConfig = (HystrixConfig) config.getValue();
            // Renames the default config to the requested command so its published Archaius keys
            // use that name; for command orders, keys begin hystrix.command.orders.
            hystrixConfig.setCommandName(commandName);
            return hystrixConfig;
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(logMessageBuilder
                    .datum("ConfigName", commandName)
                    .text("Found HystrixConfig")
                    .build());
        }
        return (HystrixConfig) config.getValue();
    }

    private void addArchaiusProperties(HystrixConfig hystrixConfig) {
        // Writes go to the process-wide Archaius instance, so every loaded command's keys sit side
        // by side in one configuration.
        AbstractConfiguration configuration = ConfigurationManager.getConfigInstance();
        addArchaiusCommandProperties(hystrixConfig, configuration);
        addArchaiusCollapserProperties(hystrixConfig, configuration);
        addArchaiusThreadPoolProperties(hystrixConfig, configuration);
    }

    private void addArchaiusCommandProperties(HystrixConfig hystrixConfig, AbstractConfiguration configuration) {
        // For command orders the prefix is hystrix.command.orders., and each group below appends
        // its own segment such as execution. or circuitBreaker.
        String prefix = String.format("hystrix.command.%s.", hystrixConfig.getCommandName());
        // Values are read back through the getters of a properties Setter obtained from the stored
        // config.
        HystrixCommandProperties.Setter properties = hystrixConfig.getHystrixCommandProperties().setter();
        addArchaiusCommandExecutionProperties(configuration, prefix + "execution.", properties);
        addArchaiusCommandFallbackProperties(configuration, prefix + "fallback.", properties);
        addArchaiusCommandCircuitBreakerProperties(configuration, prefix + "circuitBreaker.", properties);
        addArchaiusCommandMetricsProperties(configuration, prefix + "metrics.", properties);
        // Request cache and request log keys sit directly under the command prefix, for example
        // hystrix.command.orders.requestCache.enabled, hence no extra segment.
        addArchaiusCommandRequestContextProperties(configuration, prefix, properties);
    }

    private void addArchaiusCommandExecutionProperties(
            AbstractConfiguration configuration,
            String prefix,
            HystrixCommandProperties.Setter properties) {
        // The isolation strategy is published as its enum constant name.
        configuration.setProperty(
                prefix + "isolation.strategy",
                properties.getExecutionIsolationStrategy().toString());
        // The timeout goes under the isolation.thread segment, giving
        // hystrix.command.orders.execution.isolation.thread.timeoutInMilliseconds.
        configuration.setProperty(
                prefix + "isolation.thread.timeoutInMilliseconds",
                properties.getExecutionTimeoutInMilliseconds());
        configuration.setProperty(
                prefix + "timeout.enabled",
                properties.getExecutionTimeoutEnabled());
        configuration.setProperty(
                prefix + "isolation.thread.interruptOnTimeout",
                properties.getExecutionIsolationThreadInterruptOnTimeout());
        configuration.setProperty(
                prefix + "isolation.semaphore.maxConcurrentRequests",
                properties.getExecutionIsolationSemaphoreMaxConcurrentRequests());
    }
    
    private void addArchaiusCommandFallbackProperties(
            AbstractConfiguration configuration, 
            String prefix, 
            HystrixCommandProperties.Setter properties) {
        configuration.setProperty(
                prefix + "enabled",
                properties.getFallbackEnabled());
        configuration.setProperty(
                prefix + "isolation.semaphore.maxConcurrentRequests",
                properties.getFallbackIsolationSemaphoreMaxConcurrentRequests());
    }

    private void addArchaiusCommandCircuitBreakerProperties(
            AbstractConfiguration configuration,
            String prefix,
            HystrixCommandProperties.Setter properties) {
        // This flag is the one AnnotatedServiceInvocationContextFactory checks when deciding
        // whether to keep the loaded config.
        configuration.setProperty(
                prefix + "enabled",
                properties.getCircuitBreakerEnabled());
        configuration.setProperty(
                prefix + "requestVolumeThreshold",
                properties.getCircuitBreakerRequestVolumeThreshold());
        configuration.setProperty(
                prefix + "sleepWindowInMilliseconds",
                properties.getCircuitBreakerSleepWindowInMilliseconds());
        configuration.setProperty(
                prefix + "errorThresholdPercentage",
                properties.getCircuitBreakerErrorThresholdPercentage());
        configuration.setProperty(
                prefix + "forceOpen",
                properties.getCircuitBreakerForceOpen());
        configuration.setProperty(
                prefix + "forceClosed",
                properties.getCircuitBreakerForceClosed());
    }

    private void addArchaiusCommandMetricsProperties(
            AbstractConfiguration configuration,
            String prefix,
            HystrixCommandProperties.Setter properties) {
        // Rolling statistics and rolling percentile settings each take their own key segment under
        // the metrics prefix.
        configuration.setProperty(
                prefix + "rollingStats.timeInMilliseconds",
                properties.getMetricsRollingStatisticalWindowInMilliseconds());
        configuration.setProperty(
                prefix + "rollingStats.numBuckets",
                properties.getMetricsRollingStatisticalWindowBuckets());
        configuration.setProperty(
                prefix + "rollingPercentile.enabled",
                properties.getMetricsRollingPercentileEnabled());
        configuration.setProperty(
                prefix + "rollingPercentile.timeInMilliseconds",
                properties.getMetricsRollingPercentileWindowInMilliseconds());
        configuration.setProperty(
                prefix + "rollingPercentile.numBuckets",
                properties.getMetricsRollingPercentileWindowBuckets());
        configuration.setProperty(
                prefix + "rollingPercentile.bucketSize",
                properties.getMetricsRollingPercentileBucketSize());
        configuration.setProperty(
                prefix + "healthSnapshot.intervalInMilliseconds",
                properties.getMetricsHealthSnapshotIntervalInMilliseconds());
    }

    private void addArchaiusCommandRequestContextProperties(
            AbstractConfiguration configuration,
            String prefix,
            HystrixCommandProperties.Setter properties) {
        configuration.setProperty(
                prefix + "requestCache.enabled",
                properties.getRequestCacheEnabled());
        configuration.setProperty(
                prefix + "requestLog.enabled",
                properties.getRequestLogEnabled());
    }

    private void addArchaiusCollapserProperties(HystrixConfig hystrixConfig, AbstractConfiguration configuration) {
        // Collapser keys use their own hystrix.collapser prefix but the same command name.
        String prefix = String.format("hystrix.collapser.%s.", hystrixConfig.getCommandName());
        HystrixCollapserProperties.Setter properties = hystrixConfig.getHystrixCollapserProperties().setter();
        configuration.setProperty(
                prefix + "maxRequestsInBatch",
                properties.getMaxRequestsInBatch());
        configuration.setProperty(
                prefix + "timerDelayInMilliseconds",
                properties.getTimerDelayInMilliseconds());
        configuration.setProperty(
                prefix + "requestCache.enabled",
                properties.getRequestCacheEnabled());
    }

    private void addArchaiusThreadPoolProperties(HystrixConfig hystrixConfig, AbstractConfiguration configuration) {
        // Thread pool keys use the command name; the factory also uses one name, the category, as
        // both command and group key.
        String prefix = String.format("hystrix.threadpool.%s.", hystrixConfig.getCommandName());
        HystrixThreadPoolProperties.Setter properties = hystrixConfig.getHystrixThreadPoolProperties().setter();
        configuration.setProperty(
                prefix + "coreSize",
                properties.getCoreSize());
        configuration.setProperty(
                prefix + "maxQueueSize",
                properties.getMaxQueueSize());
        configuration.setProperty(
                prefix + "queueSizeRejectionThreshold",
                properties.getQueueSizeRejectionThreshold());
        configuration.setProperty(
                prefix + "keepAliveTimeMinutes",
                properties.getKeepAliveTimeMinutes());
    }
}
