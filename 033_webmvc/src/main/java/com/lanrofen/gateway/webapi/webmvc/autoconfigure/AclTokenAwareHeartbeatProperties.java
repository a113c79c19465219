/*
 * Overrides the protected heartbeat-interval computation of HeartbeatProperties without changing
 * it, which makes it callable from other classes in this package.
 */
package com.lanrofen.gateway.webapi.webmvc.autoconfigure;

import java.time.Duration;

import org.springframework.cloud.consul.discovery.HeartbeatProperties;

public class AclTokenAwareHeartbeatProperties extends HeartbeatProperties {

    @Override
    protected Duration computeHeartbeatInterval() {
        return super.computeHeartbeatInterval();
    }
}
