/*
 * Deprecated configuration that turns on Spring's annotation-driven caching. It overrides
 * CachingConfigurerSupport's errorHandler, so errors raised by cache operations are passed to a
 * SilentCacheErrorHandler.
 */
package com.lanrofen.gateway.webapi.cache.autoconfigure;

import com.lanrofen.gateway.webapi.cache.SilentCacheErrorHandler;

import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.interceptor.CacheErrorHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@EnableCaching
@Deprecated(since = "3.0.0", forRemoval = true)
public class SpringCacheAutoConfiguration extends CachingConfigurerSupport {

    @Bean
    public CacheErrorHandler errorHandler() {
        return new SilentCacheErrorHandler();
    }
}
