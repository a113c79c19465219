/*
 * Groups the Hystrix command settings for one service call: thread pool size and queue size,
 * execution timeout, request volume and error percentage thresholds, sleep window and a behavior
 * override. Every numeric setting is required and has no default. The command name may stay unset,
 * and behavior starts at DEFAULT.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

import com.netflix.hystrix.HystrixCommandProperties;

import javax.validation.constraints.NotNull;

public class CircuitBreaker {

    /**
     * A static constant rather than a bound field, so configuration cannot change the thread
     * isolation strategy.
     */
    public static final HystrixCommandProperties.ExecutionIsolationStrategy EXECUTION_ISOLATION_STRATEGY =
            HystrixCommandProperties.ExecutionIsolationStrategy.THREAD;

    private String commandName;

    /**
     * Required, with no default; binding fails validation when it is missing.
     */
    @NotNull
    private Integer threadPoolSize;

    @NotNull
    private Integer threadPoolQueueSize;

    /**
     * Required, in milliseconds as the name states; no default.
     */
    @NotNull
    private Integer threadTimeoutMillis;

    @NotNull
    private Integer requestVolumeThreshold;

    /**
     * Required, with no default, like the other thresholds.
     */
    @NotNull
    private Integer errorThresholdPercentage;

    @NotNull
    private Integer sleepWindowMillis;

    @NotNull
    private Behavior behavior = Behavior.DEFAULT;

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

    public Integer getThreadTimeoutMillis() {
        return threadTimeoutMillis;
    }

    public void setThreadTimeoutMillis(Integer threadTimeoutMillis) {
        this.threadTimeoutMillis = threadTimeoutMillis;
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

    public Integer getSleepWindowMillis() {
        return sleepWindowMillis;
    }

    public void setSleepWindowMillis(Integer sleepWindowMillis) {
        this.sleepWindowMillis = sleepWindowMillis;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    public void setBehavior(Behavior behavior) {
        this.behavior = behavior;
    }

    /**
     * DEFAULT is the starting value of behavior.
     */
    public enum Behavior {FORCE_CLOSED, FORCE_OPEN, DEFAULT}
}
