/*
 * Bindable Hazelcast client connection settings: how long a connection attempt may take, and the
 * initial and maximum backoff between reconnection attempts. Each field starts with a default, and
 * a setter replaces it without any check on the value.
 */
package com.lanrofen.gateway.webapi.cache;

import java.time.Duration;

/**
 * Connection timeout and reconnection backoff of the Hazelcast client; the defaults are the
 * client's own.
 */
public class ConnectionProperties {

    /**
     * Five seconds unless bound otherwise; the backoffs below default to one and thirty seconds.
     */
    private Duration timeout = Duration.ofSeconds(5);

    private Duration retryInitialBackoff = Duration.ofSeconds(1);

    private Duration retryMaximumBackoff = Duration.ofSeconds(30);

    public Duration getTimeout() {
        return timeout;
    }

    public void setTimeout(final Duration timeout) {
        this.timeout = timeout;
    }

    public Duration getRetryInitialBackoff() {
        return retryInitialBackoff;
    }

    public void setRetryInitialBackoff(final Duration retryInitialBackoff) {
        this.retryInitialBackoff = retryInitialBackoff;
    }

    public Duration getRetryMaximumBackoff() {
        return retryMaximumBackoff;
    }

    public void setRetryMaximumBackoff(final Duration retryMaximumBackoff) {
        this.retryMaximumBackoff = retryMaximumBackoff;
    }

}
