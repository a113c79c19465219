package com.lanrofen.gateway.webapi.resiliency.hystrix;

/** 
 * Defines the methods required to establish an association between an executable artifact and a Hystrix circuit
 * breaker.
 */
@Deprecated
public interface CircuitBreakerProtection {

    /**
     * Supplies the settings used to bind this artifact to its circuit breaker.
     */
    CircuitBreakerProperties getCircuitBreaker();
    
    void setCircuitBreaker(CircuitBreakerProperties breaker);
}
