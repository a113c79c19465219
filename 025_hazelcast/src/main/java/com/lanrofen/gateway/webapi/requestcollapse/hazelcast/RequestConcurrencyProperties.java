/*
 * Holds the validated settings for handling concurrent identical requests: the strategy, plus
 * nested settings for the Hazelcast map that holds locks and cached outcomes. Decorator reads the
 * strategy to decide whether to wrap a function at all, and Decoration reads the success and error
 * time-to-live values when it writes map entries. Equality, hash code and string form are all
 * built by reflection over the fields, so a field added later is included in them without further
 * code.
 */
package com.lanrofen.gateway.webapi.requestcollapse.hazelcast;

import io.micrometer.core.lang.NonNull;

import java.time.Duration;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.util.unit.DataSize;
import org.springframework.validation.annotation.Validated;

@Validated
public class RequestConcurrencyProperties {

    /**
     * Defaults to INDEPENDENT, which CacheUsage treats as needing no cache, so functions stay
     * unwrapped unless configuration picks COLLAPSE or CACHE.
     */
    @NotNull
    private ConcurrentRequestStrategy strategy = ConcurrentRequestStrategy.INDEPENDENT;

    @NotNull
    @Valid
    @NestedConfigurationProperty
    private MapProperties map = new MapProperties();

    public ConcurrentRequestStrategy getStrategy() {

        return strategy;
    }

    public void setStrategy(ConcurrentRequestStrategy strategy) {

        this.strategy = strategy;
    }

    public MapProperties getMap() {

        return map;
    }

    public void setMap(MapProperties map) {

        this.map = map;
    }

    public static class MapProperties {

        /**
         * Has no default, so validation rejects configuration that leaves the map name unset or
         * empty.
         */
        @NotEmpty
        private String name;

        @NonNull
        private DataSize maximumSize = DataSize.ofMegabytes(5);

        /**
         * Has no default and no constraint, so it stays null unless configured.
         */
        private Duration lockLeaseTime;

        /**
         * Decoration converts this to milliseconds as the expiry of a cached successful response;
         * the 10 second default becomes 10000 ms.
         */
        @NotNull
        private Duration successTimeToLive = Duration.ofSeconds(10);

        /**
         * Same conversion as for success, but applied to cached exception snapshots, so errors can
         * expire on a different schedule.
         */
        @NotNull
        private Duration errorTimeToLive = Duration.ofSeconds(10);

        public String getName() {

            return name;
        }

        public void setName(String name) {

            this.name = name;
        }

        public DataSize getMaximumSize() {

            return maximumSize;
        }

        public void setMaximumSize(DataSize maximumSize) {

            this.maximumSize = maximumSize;
        }

        public Duration getLockLeaseTime() {

            return lockLeaseTime;
        }

        public void setLockLeaseTime(Duration lockLeaseTime) {

            this.lockLeaseTime = lockLeaseTime;
        }

        public Duration getSuccessTimeToLive() {

            return successTimeToLive;
        }

        public void setSuccessTimeToLive(Duration successTimeToLive) {

            this.successTimeToLive = successTimeToLive;
        }

        public Duration getErrorTimeToLive() {

            return errorTimeToLive;
        }

        public void setErrorTimeToLive(Duration errorTimeToLive) {

            this.errorTimeToLive = errorTimeToLive;
        }

        @Override
        public boolean equals(Object obj) {

            return EqualsBuilder.reflectionEquals(this, obj);
        }

        @Override
        public int hashCode() {

            return HashCodeBuilder.reflectionHashCode(this);
        }

        @Override
        public String toString() {

            return ToStringBuilder.reflectionToString(this);
        }
    }

    @Override
    public boolean equals(Object obj) {

        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {

        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {

        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * In the shown code COLLAPSE and CACHE take the same path through Decoration; only INDEPENDENT
     * makes CacheUsage skip decoration.
     */
    public enum ConcurrentRequestStrategy {
        COLLAPSE, CACHE, INDEPENDENT;
    }
}
