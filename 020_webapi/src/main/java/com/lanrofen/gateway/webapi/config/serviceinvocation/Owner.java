package com.lanrofen.gateway.webapi.config.serviceinvocation;

/**
 * The owner of a service invocation's settings, bound as a nested configuration object. It holds no
 * values yet.
 */
public class Owner {
}
