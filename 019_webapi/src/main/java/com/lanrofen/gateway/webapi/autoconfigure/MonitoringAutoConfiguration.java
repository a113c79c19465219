/*
 * Adds transaction monitoring advice that records to the Micrometer MeterRegistry and logs through
 * the CIM logger factory. When the Graphite registry class is on the classpath and export is not
 * disabled, it also supplies its own Graphite registry. That registry prefixes every metric with
 * the implementation name and appends the version, environment, host and port tags.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.domain.HostInformation;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.lanrofen.gateway.webapi.monitoring.TransactionMonitoringAdvice;

import io.micrometer.core.instrument.Clock;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.util.HierarchicalNameMapper;
import io.micrometer.graphite.GraphiteConfig;
import io.micrometer.graphite.GraphiteDimensionalNameMapper;
import io.micrometer.graphite.GraphiteMeterRegistry;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MonitoringAutoConfiguration 
{
    @Bean
    @ConditionalOnBean(CimLoggerFactory.class)
    public TransactionMonitoringAdvice transactionMonitoringAdvice
       (MeterRegistry meterRegistry,
        CimLoggerFactory cimLoggerFactory)
    {
        return new TransactionMonitoringAdvice(meterRegistry, cimLoggerFactory);
    }

    /**
     * Metrics are exported to Graphite through a Graphite registry configured by Spring Boot's
     * management.metrics.export.graphite.* when the application has micrometer-registry-graphite.
     * Its paths take the form "webapi.implementation.metric;version=...;env=...;host=...;port=...",
     * the environment from environment.name (default "local").
     */
    @Configuration
    @ConditionalOnClass(GraphiteMeterRegistry.class)
    @ConditionalOnProperty(prefix = "management.metrics.export.graphite", name = "enabled", matchIfMissing = true)
    static class GraphiteExportConfiguration
    {
        /**
         * Declaring a GraphiteMeterRegistry here makes Spring Boot's own Graphite registry back
         * off, because that auto-configuration is conditional on no such bean existing.
         */
        @Bean
        public GraphiteMeterRegistry graphiteMeterRegistry
           (GraphiteConfig graphiteConfig, Clock clock, WebApiApplicationInfo webApiApplicationInfo,
            HostInformation hostInformation, @Value("${environment.name:local}") String environmentName)
        {
            // The dimensional mapper renders the meter name together with its tags in Graphite tag
            // syntax, and the format below wraps that output.
            HierarchicalNameMapper taggedNameMapper = new GraphiteDimensionalNameMapper();
            // For example, implementation orders, version 2, environment local and host h1 on port
            // 8080 give webapi.orders.<mapped name>;version=2;env=local;host=h1;port=8080. Any
            // tags of the meter itself stay inside the mapped name.
            return new GraphiteMeterRegistry(graphiteConfig, clock, (id, convention) -> String.format(
                "webapi.%s.%s;version=%s;env=%s;host=%s;port=%s", webApiApplicationInfo.getImplementation(),
                taggedNameMapper.toHierarchicalName(id, convention), webApiApplicationInfo.getVersion(),
                environmentName, hostInformation.getName(), hostInformation.getPort()));
        }
    }
}
