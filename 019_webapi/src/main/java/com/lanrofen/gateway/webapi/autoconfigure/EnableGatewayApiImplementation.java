/*
 * Meta-annotation that turns on discovery client registration together with the gateway's
 * exception handling, logging, security and service client setups; a configuration imported
 * through several of them is registered only once.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.client.discovery.EnableDiscoveryClient;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@EnableDiscoveryClient
@EnableGatewayExceptionHandling
@EnableGatewayLogging
@EnableGatewaySecurity
@EnableGatewayServiceClient
public @interface EnableGatewayApiImplementation {
}
