/*
 * Registers a GatewayErrorAttributes bean as the ErrorAttributes for Spring Boot's error handling,
 * but only in web applications. It also scans the webapi exception package so that its components
 * join the context.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.exception.GatewayErrorAttributes;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Auto-configuration responsible for exception handling.
 */
@Configuration
@ComponentScan("com.lanrofen.gateway.webapi.exception")
@ConditionalOnWebApplication
public class ExceptionHandlingAutoConfiguration 
{
    /**
     * No missing-bean condition guards this bean, so it is created every time this configuration
     * applies.
     */
    @Bean
    public ErrorAttributes gatewayErrorAttributes()
    {
        return new GatewayErrorAttributes();
    }
}
