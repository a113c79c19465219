package com.lanrofen.gateway.webapi.autoconfigure;

import com.netflix.hystrix.Hystrix;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.annotation.Configuration;

/**
 * The circuit breaker implementation that EnableCircuitBreaker imports, named in
 * META-INF/spring.factories. The circuit breakers are Hystrix commands, run by the service
 * invocation advice; this resets Hystrix, its thread pools included, when the context closes.
 */
@Configuration
public class HystrixCircuitBreakerConfiguration implements DisposableBean
{
    @Override
    public void destroy()
    {
        Hystrix.reset();
    }
}
