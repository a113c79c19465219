/*
 * Options for BaseServiceInvocation's concurrentRequestStrategy, which is configured alongside the
 * two cache TTL settings.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

public enum ConcurrentRequestStrategy {
    COLLAPSE,
    CACHE,
    INDEPENDENT
}
