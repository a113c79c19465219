/*
 * Provides the CIM logger factory, and the logging advice around capability endpoints that writes
 * through it, for web applications with Jackson present.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.webapi.capability.CapabilityEndpointLoggingAdvice;
import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnWebApplication
@ConditionalOnClass(ObjectMapper.class)
public class LoggingAutoConfiguration 
{
    @Bean
    public CimLoggerFactory cimLoggerFactory()
    {
        return new CimLoggerFactory();
    }
    
    /**
     * The advice shares the logger factory bean defined above. MonitoringAutoConfiguration builds
     * its transaction advice only when a CimLoggerFactory bean exists.
     */
    @Bean
    public CapabilityEndpointLoggingAdvice capabilityEndpointLoggingAdvice
       (CimLoggerFactory cimLoggerFactory)
    {
        return new CapabilityEndpointLoggingAdvice(cimLoggerFactory);
    }
}
