package com.lanrofen.gateway.webapi.resiliency.hystrix;

import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolProperties;

import java.time.Duration;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A {@code CircuitBreakerProperties} captures information about a Hystrix circuit breaker. Among these properties are
 * the circuit breaker's command name; the number of threads, size of the thread pool queue, and thread execution
 * timeout of the command's corresponding pool; the volume threshold, error threshold percentage, sleep window, and
 * behavior of the command; and ultimately the information that is used to configure a particular Hystrix circuit
 * breaker via the Hystrix model.
 */
@Deprecated
public class CircuitBreakerProperties {
        
     /** Commands execute on a thread of the circuit breaker's thread pool. **/
    public static final HystrixCommandProperties.ExecutionIsolationStrategy EXECUTION_ISOLATION_STRATEGY = HystrixCommandProperties.ExecutionIsolationStrategy.THREAD;
    
    /** The name of the circuit breaker. **/
    @NotBlank
    private String commandName;

    /** The size of this circuit breaker's thread pool. **/
    @NotNull
    private Integer threadPoolSize = 25;
    
    /** The size of this circuit breaker's thread pool queue. **/
    @NotNull
    private Integer threadPoolQueueSize = 10;
    
    /** The amount of time that will be allowed to elapse while waiting on the circuit breaker command to succeed. **/    
    @NotNull
    private Duration threadTimeout = Duration.ofSeconds(15);
    
    /** The volume threshold that will determine when this circuit breaker trips to an open state. **/
    @NotNull
    private Integer requestVolumeThreshold = 20;
    
    /** The error threshold percentage that will determine when this circuit breaker trips to an open state. **/
    @NotNull
    private Integer errorThresholdPercentage = 50;
    
    /** Once this circuit breaker trips to an open state, the sleep window after which it will attempt to close again. **/
    @NotNull
    private Duration sleepWindow = Duration.ofSeconds(5);
    
    /** Indicates whether the circuit breaker is forced open, forced closed, or behaves by default. **/
    @NotNull
    private Behavior behavior = Behavior.DEFAULT;
    
    /**
     * The possible behavior enumerations for a circuit breaker.
     *
     */
    public static enum Behavior {
        /**
         * FORCE_CLOSED and FORCE_OPEN each switch on one of the two Hystrix force flags in
         * createCommandPropertiesSetter. DEFAULT switches on neither, so the breaker trips only
         * from its health metrics.
         */
        FORCE_CLOSED, 
        FORCE_OPEN, 
        DEFAULT;
    }
    
    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public Integer getThreadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(Integer threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public Integer getThreadPoolQueueSize() {
        return threadPoolQueueSize;
    }

    public void setThreadPoolQueueSize(Integer threadPoolQueueSize) {
        this.threadPoolQueueSize = threadPoolQueueSize;
    }

    public Duration getThreadTimeout() {
        return threadTimeout;
    }

    public void setThreadTimeout(Duration threadTimeout) {
        this.threadTimeout = threadTimeout;
    }

    public Integer getRequestVolumeThreshold() {
        return requestVolumeThreshold;
    }

    public void setRequestVolumeThreshold(Integer requestVolumeThreshold) {
        this.requestVolumeThreshold = requestVolumeThreshold;
    }

    public Integer getErrorThresholdPercentage() {
        return errorThresholdPercentage;
    }

    public void setErrorThresholdPercentage(Integer errorThresholdPercentage) {
        this.errorThresholdPercentage = errorThresholdPercentage;
    }

    public Duration getSleepWindow() {
        return sleepWindow;
    }

    public void setSleepWindow(Duration sleepWindow) {
        this.sleepWindow = sleepWindow;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    public void setBehavior(Behavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public boolean equals(Object obj) {
        // This compares every field by reflection, so a new field joins equality automatically. It
        // must stay in step with hashCode below.
        return EqualsBuilder.reflectionEquals(this, obj);
    }
    
    @Override
    public int hashCode() {
        // The fields are mutable, so a setter call changes this hash. Don't mutate an instance
        // while it is a key in a hash-based collection.
        return HashCodeBuilder.reflectionHashCode(this);
    }
    
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    
    /**
     * Creates a command properties setter that can be used to configure a particular Hystrix circuit breaker.
     * 
     * @return a command properties setter that can be used to configure a particular Hystrix circuit breaker
     */
    HystrixCommandProperties.Setter createCommandPropertiesSetter() {
        // The Duration values are narrowed to int milliseconds: the defaults give 15000 ms for the
        // timeout and 5000 ms for the sleep window. Anything above Integer.MAX_VALUE ms (about
        // 24.8 days) wraps around in the cast, and a null Duration throws here. Because behavior
        // holds a single value, at most one force flag is ever true, and a null behavior leaves
        // both false. The rolling statistical window is 10000 ms in 10 buckets, so 1000 ms per
        // bucket. The percentile window is 60000 ms in 6 buckets, so 10000 ms per bucket. Keep
        // each window an exact multiple of its bucket count.
        return HystrixCommandProperties.Setter()
                .withCircuitBreakerEnabled(true)                
                .withCircuitBreakerErrorThresholdPercentage(this.errorThresholdPercentage)
                .withCircuitBreakerForceClosed(CircuitBreakerProperties.Behavior.FORCE_CLOSED.equals(behavior))
                .withCircuitBreakerForceOpen(CircuitBreakerProperties.Behavior.FORCE_OPEN.equals(behavior))
                .withCircuitBreakerRequestVolumeThreshold(this.requestVolumeThreshold)
                .withCircuitBreakerSleepWindowInMilliseconds((int) this.sleepWindow.toMillis())
                .withExecutionIsolationSemaphoreMaxConcurrentRequests(25)
                .withExecutionIsolationStrategy(EXECUTION_ISOLATION_STRATEGY)
                .withExecutionTimeoutInMilliseconds((int) this.threadTimeout.toMillis())
                .withExecutionIsolationThreadInterruptOnTimeout(true)                
                .withExecutionIsolationThreadInterruptOnFutureCancel(false)
                .withExecutionTimeoutEnabled(true)
                .withFallbackEnabled(true)
                .withFallbackIsolationSemaphoreMaxConcurrentRequests(10)
                .withMetricsHealthSnapshotIntervalInMilliseconds(500)
                .withMetricsRollingStatisticalWindowInMilliseconds(10000)
                .withMetricsRollingStatisticalWindowBuckets(10)
                .withMetricsRollingPercentileBucketSize(100)
                .withMetricsRollingPercentileEnabled(true)
                .withMetricsRollingPercentileWindowInMilliseconds(60000)
                .withMetricsRollingPercentileWindowBuckets(6)
                .withRequestCacheEnabled(true)
                .withRequestLogEnabled(true);
    }

    /**
     * Creates a thread pool properties setter that can be used to configure a particular Hystrix circuit breaker.
     * 
     * @return a thread pool properties setter that can be used to configure a particular Hystrix circuit breaker
     */
    HystrixThreadPoolProperties.Setter createThreadPoolPropertiesSetter() {
        // The queue size and the rejection threshold share one value. With the defaults, up to 25
        // running plus 10 queued calls are accepted and the next one is rejected. Hystrix fixes
        // maxQueueSize when the pool is built, so changing it only takes effect after a Hystrix
        // reset.
        return HystrixThreadPoolProperties.Setter()
                .withCoreSize(this.threadPoolSize)
                .withKeepAliveTimeMinutes(1)
                .withMaxQueueSize(this.threadPoolQueueSize)
                .withQueueSizeRejectionThreshold(this.threadPoolQueueSize)
                .withMetricsRollingStatisticalWindowInMilliseconds(10000)
                .withMetricsRollingStatisticalWindowBuckets(10);
    }
}
