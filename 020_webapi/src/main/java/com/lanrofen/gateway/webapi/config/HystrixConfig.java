/*
 * Holds one set of Hystrix settings tied to a command name, as a config entry that always reports
 * the HystrixCommand type. It can be built by Jackson from JSON or from a command name alone. It
 * groups three nested holders, for command, thread-pool and collapser settings, each storing
 * nullable boxed values so that an unset value can be told apart from a set one. Reads go through
 * getters that return a fixed default for any null. Each holder's setter() copies those resolved
 * values into the matching Hystrix Setter builder. A caller fetches a holder from the config, may
 * adjust it through its setters, then calls setter() to hand the values to Hystrix.
 */
package com.lanrofen.gateway.webapi.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.netflix.hystrix.HystrixCollapserProperties;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so a payload can carry extra
 * fields; each nested holder carries the same annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HystrixConfig extends ConfigDetail {

    public static final String DEFAULT_COMMAND_NAME = "__default";

    /**
     * Name these settings belong to; both constructors take it, and setCommandName can replace it
     * later.
     */
    private String commandName;

    /**
     * The three holder references have no setters on this class; they are fixed at construction,
     * and their contents change only through the holders' own setters.
     */
    private LocalHystrixCommandProperties hystrixCommandProperties;

    private LocalHystrixThreadPoolProperties hystrixThreadPoolProperties;

    private LocalHystrixCollapserProperties hystrixCollapserProperties;

    /**
     * Jackson entry point: each argument is bound from the JSON key of the same name. A missing
     * key arrives as null and is stored as null, so the matching getter then returns null, whereas
     * the single-argument constructor fills all three holders.
     */
    @JsonCreator
    public HystrixConfig(@JsonProperty("commandName") String commandName,
                         @JsonProperty("hystrixCommandProperties") LocalHystrixCommandProperties hystrixCommandProperties,
                         @JsonProperty("hystrixThreadPoolProperties") LocalHystrixThreadPoolProperties hystrixThreadPoolProperties,
                         @JsonProperty("hystrixCollapserProperties") LocalHystrixCollapserProperties hystrixCollapserProperties) {
        this.commandName = commandName;
        this.hystrixCommandProperties = hystrixCommandProperties;
        this.hystrixThreadPoolProperties = hystrixThreadPoolProperties;
        this.hystrixCollapserProperties = hystrixCollapserProperties;
    }

    /**
     * Builds a config whose three holders are empty, so every getter on them returns its built-in
     * default; for example getHystrixCommandProperties().getExecutionTimeoutInMilliseconds()
     * returns 90000 on a config made here.
     */
    public HystrixConfig(String commandName) {
        this.commandName = commandName;
        this.hystrixCommandProperties = new LocalHystrixCommandProperties();
        this.hystrixThreadPoolProperties = new LocalHystrixThreadPoolProperties();
        this.hystrixCollapserProperties = new LocalHystrixCollapserProperties();
    }

    public String getCommandName() {
        return commandName;
    }

    /**
     * Renames the config after construction; the three holders keep their current values.
     */
    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    /**
     * Returns the stored holder itself rather than a copy made here, so setter calls on it change
     * what later reads through this config see.
     */
    public LocalHystrixCommandProperties getHystrixCommandProperties() {
        return hystrixCommandProperties;
    }

    public LocalHystrixThreadPoolProperties getHystrixThreadPoolProperties() {
        return hystrixThreadPoolProperties;
    }

    public LocalHystrixCollapserProperties getHystrixCollapserProperties() {
        return hystrixCollapserProperties;
    }

    /**
     * Returns the same kind for every instance, whichever constructor built it, as the
     * ConfigDetail type of this entry.
     */
    @Override
    public ConfigTypeEnum getType() {
        return ConfigTypeEnum.HystrixCommand;
    }

    /**
     * See {@link HystrixCommandProperties} for details of each.
     *
     * Can be used to extend {@link HystrixCommandProperties.Setter}.
     *
     * Provides defaults for some properties and custom defaults for others.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LocalHystrixCommandProperties {

        /**
         * Every field is a boxed type that stays null when not supplied; null means the getter
         * default applies, which primitive fields could not express.
         */
        private Boolean circuitBreakerEnabled;
        private Integer circuitBreakerErrorThresholdPercentage;
        private Boolean circuitBreakerForceClosed;
        private Boolean circuitBreakerForceOpen;
        private Integer circuitBreakerRequestVolumeThreshold;
        private Integer circuitBreakerSleepWindowInMilliseconds;
        private Integer executionIsolationSemaphoreMaxConcurrentRequests;
        private HystrixCommandProperties.ExecutionIsolationStrategy executionIsolationStrategy;
        private Integer executionTimeoutInMilliseconds;
        private Boolean executionIsolationThreadInterruptOnTimeout;
        private Boolean executionIsolationThreadInterruptOnFutureCancel;
        private Boolean executionTimeoutEnabled;
        private Boolean fallbackEnabled;
        private Integer fallbackIsolationSemaphoreMaxConcurrentRequests;
        private Integer metricsHealthSnapshotIntervalInMilliseconds;
        private Integer metricsRollingStatisticalWindowInMilliseconds;
        private Integer metricsRollingStatisticalWindowBuckets;
        private Integer metricsRollingPercentileBucketSize;
        private Boolean metricsRollingPercentileEnabled;
        private Integer metricsRollingPercentileWindowInMilliseconds;
        private Integer metricsRollingPercentileWindowBuckets;
        private Boolean requestCacheEnabled;
        private Boolean requestLogEnabled;

        /**
         * Binds each field from the JSON key with the same name; keys absent from the payload stay
         * null and resolve to the getter defaults on read.
         */
        @JsonCreator
        public LocalHystrixCommandProperties(@JsonProperty("circuitBreakerEnabled") Boolean circuitBreakerEnabled,
                                             @JsonProperty("circuitBreakerErrorThresholdPercentage") Integer circuitBreakerErrorThresholdPercentage,
                                             @JsonProperty("circuitBreakerForceClosed") Boolean circuitBreakerForceClosed,
                                             @JsonProperty("circuitBreakerForceOpen") Boolean circuitBreakerForceOpen,
                                             @JsonProperty("circuitBreakerRequestVolumeThreshold") Integer circuitBreakerRequestVolumeThreshold,
                                             @JsonProperty("circuitBreakerSleepWindowInMilliseconds") Integer circuitBreakerSleepWindowInMilliseconds,
                                             @JsonProperty("executionIsolationSemaphoreMaxConcurrentRequests") Integer executionIsolationSemaphoreMaxConcurrentRequests,
                                             @JsonProperty("executionIsolationStrategy") HystrixCommandProperties.ExecutionIsolationStrategy executionIsolationStrategy,
                                             @JsonProperty("executionTimeoutInMilliseconds") Integer executionTimeoutInMilliseconds,
                                             @JsonProperty("executionIsolationThreadInterruptOnTimeout") Boolean executionIsolationThreadInterruptOnTimeout,
                                             @JsonProperty("executionIsolationThreadInterruptOnFutureCancel") Boolean executionIsolationThreadInterruptOnFutureCancel,
                                             @JsonProperty("executionTimeoutEnabled") Boolean executionTimeoutEnabled,
                                             @JsonProperty("fallbackEnabled") Boolean fallbackEnabled,
                                             @JsonProperty("fallbackIsolationSemaphoreMaxConcurrentRequests") Integer fallbackIsolationSemaphoreMaxConcurrentRequests,
                                             @JsonProperty("metricsHealthSnapshotIntervalInMilliseconds") Integer metricsHealthSnapshotIntervalInMilliseconds,
                                             @JsonProperty("metricsRollingStatisticalWindowInMilliseconds") Integer metricsRollingStatisticalWindowInMilliseconds,
                                             @JsonProperty("metricsRollingStatisticalWindowBuckets") Integer metricsRollingStatisticalWindowBuckets,
                                             @JsonProperty("metricsRollingPercentileBucketSize") Integer metricsRollingPercentileBucketSize,
                                             @JsonProperty("metricsRollingPercentileEnabled") Boolean metricsRollingPercentileEnabled,
                                             @JsonProperty("metricsRollingPercentileWindowInMilliseconds") Integer metricsRollingPercentileWindowInMilliseconds,
                                             @JsonProperty("metricsRollingPercentileWindowBuckets") Integer metricsRollingPercentileWindowBuckets,
                                             @JsonProperty("requestCacheEnabled") Boolean requestCacheEnabled,
                                             @JsonProperty("requestLogEnabled") Boolean requestLogEnabled) {
            this.circuitBreakerEnabled = circuitBreakerEnabled;
            this.circuitBreakerErrorThresholdPercentage = circuitBreakerErrorThresholdPercentage;
            this.circuitBreakerForceClosed = circuitBreakerForceClosed;
            this.circuitBreakerForceOpen = circuitBreakerForceOpen;
            this.circuitBreakerRequestVolumeThreshold = circuitBreakerRequestVolumeThreshold;
            this.circuitBreakerSleepWindowInMilliseconds = circuitBreakerSleepWindowInMilliseconds;
            this.executionIsolationSemaphoreMaxConcurrentRequests = executionIsolationSemaphoreMaxConcurrentRequests;
            this.executionIsolationStrategy = executionIsolationStrategy;
            this.executionTimeoutInMilliseconds = executionTimeoutInMilliseconds;
            this.executionIsolationThreadInterruptOnTimeout = executionIsolationThreadInterruptOnTimeout;
            this.executionIsolationThreadInterruptOnFutureCancel = executionIsolationThreadInterruptOnFutureCancel;
            this.executionTimeoutEnabled = executionTimeoutEnabled;
            this.fallbackEnabled = fallbackEnabled;
            this.fallbackIsolationSemaphoreMaxConcurrentRequests = fallbackIsolationSemaphoreMaxConcurrentRequests;
            this.metricsHealthSnapshotIntervalInMilliseconds = metricsHealthSnapshotIntervalInMilliseconds;
            this.metricsRollingStatisticalWindowInMilliseconds = metricsRollingStatisticalWindowInMilliseconds;
            this.metricsRollingStatisticalWindowBuckets = metricsRollingStatisticalWindowBuckets;
            this.metricsRollingPercentileBucketSize = metricsRollingPercentileBucketSize;
            this.metricsRollingPercentileEnabled = metricsRollingPercentileEnabled;
            this.metricsRollingPercentileWindowInMilliseconds = metricsRollingPercentileWindowInMilliseconds;
            this.metricsRollingPercentileWindowBuckets = metricsRollingPercentileWindowBuckets;
            this.requestCacheEnabled = requestCacheEnabled;
            this.requestLogEnabled = requestLogEnabled;
        }

        /**
         * Private, but still reachable from the enclosing HystrixConfig, whose single-argument
         * constructor uses it.
         */
        private LocalHystrixCommandProperties() {
            // Private, empty constructor; all values fall back to the getter defaults.
        }

        // Getters and setters.

        public Boolean getCircuitBreakerEnabled() {
            // defaultIfNull returns the stored value when it is non-null and the given default
            // otherwise, so a stored false is kept and only an unset field reads as true; every
            // getter in the three holders follows this pattern.
            return ObjectUtils.defaultIfNull(this.circuitBreakerEnabled, true);
        }

        public void setCircuitBreakerEnabled(Boolean circuitBreakerEnabled) {
            this.circuitBreakerEnabled = circuitBreakerEnabled;
        }

        public Integer getCircuitBreakerErrorThresholdPercentage() {
            // An unset error threshold reads as 50 percent.
            return ObjectUtils.defaultIfNull(this.circuitBreakerErrorThresholdPercentage, 50);
        }

        public void setCircuitBreakerErrorThresholdPercentage(Integer circuitBreakerErrorThresholdPercentage) {
            this.circuitBreakerErrorThresholdPercentage = circuitBreakerErrorThresholdPercentage;
        }

        public Boolean getCircuitBreakerForceClosed() {
            return ObjectUtils.defaultIfNull(this.circuitBreakerForceClosed, false);
        }

        /**
         * Unlike the other setters here, null is stored as false rather than null; the getter
         * default is also false, so the value read back is the same either way, but the field is
         * no longer null afterwards.
         */
        public void setCircuitBreakerForceClosed(Boolean circuitBreakerForceClosed) {
            if (null == circuitBreakerForceClosed) {
                this.circuitBreakerForceClosed = false;
            } else {
                this.circuitBreakerForceClosed = circuitBreakerForceClosed;
            }
        }

        public Boolean getCircuitBreakerForceOpen() {
            return ObjectUtils.defaultIfNull(this.circuitBreakerForceOpen, false);
        }

        /**
         * Same null handling as setCircuitBreakerForceClosed: null becomes a stored false.
         */
        public void setCircuitBreakerForceOpen(Boolean circuitBreakerForceOpen) {
            if (null == circuitBreakerForceOpen) {
                this.circuitBreakerForceOpen = false;
            } else {
                this.circuitBreakerForceOpen = circuitBreakerForceOpen;
            }
        }

        /**
         * An unset request volume threshold reads as 20.
         */
        public Integer getCircuitBreakerRequestVolumeThreshold() {
            return ObjectUtils.defaultIfNull(this.circuitBreakerRequestVolumeThreshold, 20);
        }

        /**
         * As with the other plain setters, passing null clears the value, so the getter falls back
         * to 20 again.
         */
        public void setCircuitBreakerRequestVolumeThreshold(Integer circuitBreakerRequestVolumeThreshold) {
            this.circuitBreakerRequestVolumeThreshold = circuitBreakerRequestVolumeThreshold;
        }

        public Integer getCircuitBreakerSleepWindowInMilliseconds() {
            // An unset sleep window reads as 5000 ms, that is 5 seconds.
            return ObjectUtils.defaultIfNull(this.circuitBreakerSleepWindowInMilliseconds, 5000);
        }

        public void setCircuitBreakerSleepWindowInMilliseconds(Integer circuitBreakerSleepWindowInMilliseconds) {
            this.circuitBreakerSleepWindowInMilliseconds = circuitBreakerSleepWindowInMilliseconds;
        }

        public Integer getExecutionIsolationSemaphoreMaxConcurrentRequests() {
            // Reads 25 when unset. No setter exists for this field or for the others below that
            // lack one; they can be set only through the JSON constructor.
            return ObjectUtils.defaultIfNull(this.executionIsolationSemaphoreMaxConcurrentRequests, 25);
        }

        public HystrixCommandProperties.ExecutionIsolationStrategy getExecutionIsolationStrategy() {
            // An unset strategy resolves to THREAD; in Hystrix the semaphore limit above applies
            // only when SEMAPHORE isolation is chosen.
            return ObjectUtils.defaultIfNull(this.executionIsolationStrategy, HystrixCommandProperties.ExecutionIsolationStrategy.THREAD);
        }

        public Integer getExecutionTimeoutInMilliseconds() {
            // When no timeout is configured, the getter reads 90000 ms, that is 90 seconds.
            return ObjectUtils.defaultIfNull(this.executionTimeoutInMilliseconds, 90000);
        }

        /**
         * Apart from the circuit-breaker settings, the timeout is the only command setting with a
         * setter, so it can still change after deserialization; null restores the 90000 ms
         * default.
         */
        public void setExecutionTimeoutInMilliseconds(Integer executionTimeoutInMilliseconds) {
            this.executionTimeoutInMilliseconds = executionTimeoutInMilliseconds;
        }

        public Boolean getExecutionIsolationThreadInterruptOnTimeout() {
            return ObjectUtils.defaultIfNull(this.executionIsolationThreadInterruptOnTimeout, true);
        }

        public Boolean getExecutionIsolationThreadInterruptOnFutureCancel() {
            // The two interrupt flags have different defaults: interrupt on timeout reads true,
            // interrupt on future cancel reads false.
            return ObjectUtils.defaultIfNull(this.executionIsolationThreadInterruptOnFutureCancel, false);
        }

        public Boolean getExecutionTimeoutEnabled() {
            return ObjectUtils.defaultIfNull(this.executionTimeoutEnabled, true);
        }

        public Boolean getFallbackEnabled() {
            return ObjectUtils.defaultIfNull(this.fallbackEnabled, true);
        }

        public Integer getFallbackIsolationSemaphoreMaxConcurrentRequests() {
            // Fallback concurrency reads 10 when unset.
            return ObjectUtils.defaultIfNull(this.fallbackIsolationSemaphoreMaxConcurrentRequests, 10);
        }

        public Integer getMetricsHealthSnapshotIntervalInMilliseconds() {
            // The health snapshot interval reads 500 ms when unset.
            return ObjectUtils.defaultIfNull(this.metricsHealthSnapshotIntervalInMilliseconds, 500);
        }

        public Integer getMetricsRollingStatisticalWindowInMilliseconds() {
            // The 10000 ms window and the 10 buckets below give 1000 ms per bucket; Hystrix
            // expects the window to divide evenly by the bucket count, so change both together.
            return ObjectUtils.defaultIfNull(this.metricsRollingStatisticalWindowInMilliseconds, 10000);
        }

        public Integer getMetricsRollingStatisticalWindowBuckets() {
            return ObjectUtils.defaultIfNull(this.metricsRollingStatisticalWindowBuckets, 10);
        }

        public Integer getMetricsRollingPercentileBucketSize() {
            // The percentile bucket size reads 100 when unset.
            return ObjectUtils.defaultIfNull(this.metricsRollingPercentileBucketSize, 100);
        }

        public Boolean getMetricsRollingPercentileEnabled() {
            return ObjectUtils.defaultIfNull(this.metricsRollingPercentileEnabled, true);
        }

        public Integer getMetricsRollingPercentileWindowInMilliseconds() {
            // The 60000 ms percentile window over the 6 buckets below gives 10000 ms per bucket;
            // keep that division exact when changing either value.
            return ObjectUtils.defaultIfNull(this.metricsRollingPercentileWindowInMilliseconds, 60000);
        }

        public Integer getMetricsRollingPercentileWindowBuckets() {
            return ObjectUtils.defaultIfNull(this.metricsRollingPercentileWindowBuckets, 6);
        }

        public Boolean getRequestCacheEnabled() {
            return ObjectUtils.defaultIfNull(this.requestCacheEnabled, true);
        }

        public Boolean getRequestLogEnabled() {
            return ObjectUtils.defaultIfNull(this.requestLogEnabled, true);
        }

        /**
         * Build a {@link HystrixCommandProperties.Setter} that
         * represents this {@link LocalHystrixCommandProperties} object.
         */
        public HystrixCommandProperties.Setter setter() {
            // Each with* call gets its value through the matching getter, so an unset field is
            // passed as its default and never as null; the Hystrix Setter methods take primitive
            // values, and unboxing a null would throw. A fresh Setter is built on each call from
            // the values at that moment, so later changes to this holder do not reach a Setter
            // already returned.
            return HystrixCommandProperties.Setter()
                .withCircuitBreakerEnabled(getCircuitBreakerEnabled())
                .withCircuitBreakerErrorThresholdPercentage(getCircuitBreakerErrorThresholdPercentage())
                .withCircuitBreakerForceClosed(getCircuitBreakerForceClosed())
                .withCircuitBreakerForceOpen(getCircuitBreakerForceOpen())
                .withCircuitBreakerRequestVolumeThreshold(getCircuitBreakerRequestVolumeThreshold())
                .withCircuitBreakerSleepWindowInMilliseconds(getCircuitBreakerSleepWindowInMilliseconds())
                .withExecutionIsolationSemaphoreMaxConcurrentRequests(getExecutionIsolationSemaphoreMaxConcurrentRequests())
                .withExecutionIsolationStrategy(getExecutionIsolationStrategy())
                .withExecutionTimeoutInMilliseconds(getExecutionTimeoutInMilliseconds())
                .withExecutionIsolationThreadInterruptOnTimeout(getExecutionIsolationThreadInterruptOnTimeout())
                .withExecutionIsolationThreadInterruptOnFutureCancel(getExecutionIsolationThreadInterruptOnFutureCancel())
                .withExecutionTimeoutEnabled(getExecutionTimeoutEnabled())
                .withFallbackEnabled(getFallbackEnabled())
                .withFallbackIsolationSemaphoreMaxConcurrentRequests(getFallbackIsolationSemaphoreMaxConcurrentRequests())
                .withMetricsHealthSnapshotIntervalInMilliseconds(getMetricsHealthSnapshotIntervalInMilliseconds())
                .withMetricsRollingStatisticalWindowInMilliseconds(getMetricsRollingStatisticalWindowInMilliseconds())
                .withMetricsRollingStatisticalWindowBuckets(getMetricsRollingStatisticalWindowBuckets())
                .withMetricsRollingPercentileBucketSize(getMetricsRollingPercentileBucketSize())
                .withMetricsRollingPercentileEnabled(getMetricsRollingPercentileEnabled())
                .withMetricsRollingPercentileWindowInMilliseconds(getMetricsRollingPercentileWindowInMilliseconds())
                .withMetricsRollingPercentileWindowBuckets(getMetricsRollingPercentileWindowBuckets())
                .withRequestCacheEnabled(getRequestCacheEnabled())
                .withRequestLogEnabled(getRequestLogEnabled());
        }
    }

    /**
     * See {@link HystrixThreadPoolProperties} for details of each.
     *
     * Can be used to extend {@link HystrixThreadPoolProperties.Setter}.
     *
     * Provides defaults for some properties and custom defaults for others.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LocalHystrixThreadPoolProperties {

        /**
         * Boxed like the command holder's fields, with null meaning unset.
         */
        private Integer coreSize;
        /**
         * The constructor fills this field from the JSON key keepAliveTimeInMinutes, not from a
         * key that matches the field name.
         */
        private Integer keepAliveTimeMinutes;
        private Integer maxQueueSize;
        private Integer queueSizeRejectionThreshold;
        private Integer metricsRollingStatisticalWindowInMilliseconds;
        private Integer metricsRollingStatisticalWindowBuckets;

        /**
         * Binds each argument from its JSON key; only the keep-alive key differs from its field
         * name.
         */
        @JsonCreator
        public LocalHystrixThreadPoolProperties(@JsonProperty("coreSize") Integer coreSize,
                                                @JsonProperty("keepAliveTimeInMinutes") Integer keepAliveTimeInMinutes,
                                                @JsonProperty("maxQueueSize") Integer maxQueueSize,
                                                @JsonProperty("queueSizeRejectionThreshold") Integer queueSizeRejectionThreshold,
                                                @JsonProperty("metricsRollingStatisticalWindowInMilliseconds") Integer metricsRollingStatisticalWindowInMilliseconds,
                                                @JsonProperty("metricsRollingStatisticalWindowBuckets") Integer metricsRollingStatisticalWindowBuckets) {
            this.coreSize = coreSize;
            this.keepAliveTimeMinutes = keepAliveTimeInMinutes;
            this.maxQueueSize = maxQueueSize;
            this.queueSizeRejectionThreshold = queueSizeRejectionThreshold;
            this.metricsRollingStatisticalWindowInMilliseconds = metricsRollingStatisticalWindowInMilliseconds;
            this.metricsRollingStatisticalWindowBuckets = metricsRollingStatisticalWindowBuckets;
        }

        /**
         * Used by HystrixConfig's single-argument constructor, so every value starts at its getter
         * default.
         */
        private LocalHystrixThreadPoolProperties() {
            // Private, empty constructor; all values fall back to the getter defaults.
        }

        // Getters and setters.

        public Integer getCoreSize() {
            // The core pool size reads 25 when unset.
            return ObjectUtils.defaultIfNull(this.coreSize, 25);
        }

        /**
         * Together with setQueueSizeRejectionThreshold, one of only two settings on this holder
         * that can change after construction; null restores the default.
         */
        public void setCoreSize(Integer coreSize) {
            this.coreSize = coreSize;
        }

        public Integer getKeepAliveTimeMinutes() {
            return ObjectUtils.defaultIfNull(this.keepAliveTimeMinutes, 1);
        }

        public Integer getMaxQueueSize() {
            // Reads -1 when unset; there is no setter, so only the JSON key maxQueueSize can
            // change it.
            return ObjectUtils.defaultIfNull(this.maxQueueSize, -1);
        }

        public Integer getQueueSizeRejectionThreshold() {
            // The queue rejection threshold reads 5 when unset.
            return ObjectUtils.defaultIfNull(this.queueSizeRejectionThreshold, 5);
        }

        /**
         * Passing null clears the value, so the getter returns 5 again.
         */
        public void setQueueSizeRejectionThreshold(Integer queueSizeRejectionThreshold) {
            this.queueSizeRejectionThreshold = queueSizeRejectionThreshold;
        }

        public Integer getMetricsRollingStatisticalWindowInMilliseconds() {
            // The same 10000 ms window over 10 buckets as in the command holder, 1000 ms per
            // bucket, but held separately for the pool.
            return ObjectUtils.defaultIfNull(this.metricsRollingStatisticalWindowInMilliseconds, 10000);
        }

        public Integer getMetricsRollingStatisticalWindowBuckets() {
            return ObjectUtils.defaultIfNull(this.metricsRollingStatisticalWindowBuckets, 10);
        }

        /**
         * Build a {@link HystrixThreadPoolProperties.Setter} that
         * represents this {@link LocalHystrixThreadPoolProperties} object.
         */
        public HystrixThreadPoolProperties.Setter setter() {
            // Copies the resolved getter values into a fresh Hystrix Setter, so no null reaches
            // it.
            return HystrixThreadPoolProperties.Setter()
                .withCoreSize(getCoreSize())
                .withKeepAliveTimeMinutes(getKeepAliveTimeMinutes())
                .withMaxQueueSize(getMaxQueueSize())
                .withQueueSizeRejectionThreshold(getQueueSizeRejectionThreshold())
                .withMetricsRollingStatisticalWindowInMilliseconds(getMetricsRollingStatisticalWindowInMilliseconds())
                .withMetricsRollingStatisticalWindowBuckets(getMetricsRollingStatisticalWindowBuckets());
        }
    }

    /**
     * See {@link HystrixCollapserProperties} for details of each.
     *
     * Can be used to extend {@link HystrixCollapserProperties.Setter}.
     *
     * Provides defaults for some properties and custom defaults for others.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LocalHystrixCollapserProperties {

        /**
         * Fields are boxed and null when unset; this holder has no setters, so values come only
         * from the JSON constructor or stay at their defaults.
         */
        private Integer maxRequestsInBatch;
        private Integer timerDelayInMilliseconds;
        private Boolean requestCacheEnabled;
        private Integer metricsRollingStatisticalWindowInMilliseconds;
        private Integer metricsRollingStatisticalWindowBuckets;
        private Integer metricsRollingPercentileBucketSize;
        private Boolean metricsRollingPercentileEnabled;
        private Integer metricsRollingPercentileWindowInMilliseconds;
        private Integer metricsRollingPercentileWindowBuckets;

        /**
         * Binds each argument from the JSON key with the same name; missing keys stay null and
         * read as defaults.
         */
        @JsonCreator
        public LocalHystrixCollapserProperties(@JsonProperty("maxRequestsInBatch") Integer maxRequestsInBatch,
                                               @JsonProperty("timerDelayInMilliseconds") Integer timerDelayInMilliseconds,
                                               @JsonProperty("requestCacheEnabled") Boolean requestCacheEnabled,
                                               @JsonProperty("metricsRollingStatisticalWindowInMilliseconds") Integer metricsRollingStatisticalWindowInMilliseconds,
                                               @JsonProperty("metricsRollingStatisticalWindowBuckets") Integer metricsRollingStatisticalWindowBuckets,
                                               @JsonProperty("metricsRollingPercentileBucketSize") Integer metricsRollingPercentileBucketSize,
                                               @JsonProperty("metricsRollingPercentileEnabled") Boolean metricsRollingPercentileEnabled,
                                               @JsonProperty("metricsRollingPercentileWindowInMilliseconds") Integer metricsRollingPercentileWindowInMilliseconds,
                                               @JsonProperty("metricsRollingPercentileWindowBuckets") Integer metricsRollingPercentileWindowBuckets) {
            this.maxRequestsInBatch = maxRequestsInBatch;
            this.timerDelayInMilliseconds = timerDelayInMilliseconds;
            this.requestCacheEnabled = requestCacheEnabled;
            this.metricsRollingStatisticalWindowInMilliseconds = metricsRollingStatisticalWindowInMilliseconds;
            this.metricsRollingStatisticalWindowBuckets = metricsRollingStatisticalWindowBuckets;
            this.metricsRollingPercentileBucketSize = metricsRollingPercentileBucketSize;
            this.metricsRollingPercentileEnabled = metricsRollingPercentileEnabled;
            this.metricsRollingPercentileWindowInMilliseconds = metricsRollingPercentileWindowInMilliseconds;
            this.metricsRollingPercentileWindowBuckets = metricsRollingPercentileWindowBuckets;
        }

        /**
         * Reached from HystrixConfig's single-argument constructor; because this holder has no
         * setters, an instance built here keeps returning the defaults.
         */
        private LocalHystrixCollapserProperties() {
            // Private, empty constructor; all values fall back to the getter defaults.
        }

        // Getters and setters.

        public Integer getMaxRequestsInBatch() {
            // A batch holds up to 10 requests when unset, gathered over the 500 ms timer delay
            // below.
            return ObjectUtils.defaultIfNull(this.maxRequestsInBatch, 10);
        }

        public Integer getTimerDelayInMilliseconds() {
            return ObjectUtils.defaultIfNull(this.timerDelayInMilliseconds, 500);
        }

        public Boolean getRequestCacheEnabled() {
            // Request caching reads true when unset, the same default the command holder uses.
            return ObjectUtils.defaultIfNull(this.requestCacheEnabled, true);
        }

        public Integer getMetricsRollingStatisticalWindowInMilliseconds() {
            // The rolling window reads 10000 ms over 10 buckets, 1000 ms each.
            return ObjectUtils.defaultIfNull(this.metricsRollingStatisticalWindowInMilliseconds, 10000);
        }

        public Integer getMetricsRollingStatisticalWindowBuckets() {
            return ObjectUtils.defaultIfNull(this.metricsRollingStatisticalWindowBuckets, 10);
        }

        public Integer getMetricsRollingPercentileBucketSize() {
            return ObjectUtils.defaultIfNull(this.metricsRollingPercentileBucketSize, 100);
        }

        public Boolean getMetricsRollingPercentileEnabled() {
            return ObjectUtils.defaultIfNull(this.metricsRollingPercentileEnabled, true);
        }

        public Integer getMetricsRollingPercentileWindowInMilliseconds() {
            // The percentile window reads 60000 ms over 6 buckets, 10000 ms each, as in the
            // command holder.
            return ObjectUtils.defaultIfNull(this.metricsRollingPercentileWindowInMilliseconds, 60000);
        }

        public Integer getMetricsRollingPercentileWindowBuckets() {
            return ObjectUtils.defaultIfNull(this.metricsRollingPercentileWindowBuckets, 6);
        }

        /**
         * Build a {@link HystrixCollapserProperties.Setter} that
         * represents this {@link LocalHystrixCollapserProperties} object.
         */
        public HystrixCollapserProperties.Setter setter() {
            // Builds a fresh Hystrix collapser Setter from the resolved getters, in the same way
            // as the other two holders' setter().
            return HystrixCollapserProperties.Setter()
                .withMaxRequestsInBatch(getMaxRequestsInBatch())
                .withTimerDelayInMilliseconds(getTimerDelayInMilliseconds())
                .withRequestCacheEnabled(getRequestCacheEnabled())
                .withMetricsRollingStatisticalWindowInMilliseconds(getMetricsRollingStatisticalWindowInMilliseconds())
                .withMetricsRollingStatisticalWindowBuckets(getMetricsRollingStatisticalWindowBuckets())
                .withMetricsRollingPercentileBucketSize(getMetricsRollingPercentileBucketSize())
                .withMetricsRollingPercentileEnabled(getMetricsRollingPercentileEnabled())
                .withMetricsRollingPercentileWindowInMilliseconds(getMetricsRollingPercentileWindowInMilliseconds())
                .withMetricsRollingPercentileWindowBuckets(getMetricsRollingPercentileWindowBuckets());
        }
    }

}
