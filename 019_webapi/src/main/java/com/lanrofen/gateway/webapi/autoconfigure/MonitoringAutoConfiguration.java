package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.domain.HostInformation;
import com.lanrofen.gateway.common.metrics.AdvancedThreadingMetrics;
import com.lanrofen.gateway.common.metrics.GraphiteMetricWriter;
import com.lanrofen.gateway.common.metrics.SocketStreamFactory;
import com.lanrofen.gateway.webapi.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.lanrofen.gateway.webapi.monitoring.TransactionMonitoringAdvice;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.autoconfigure.ExportMetricWriter;
import org.springframework.boot.actuate.endpoint.MetricsEndpoint;
import org.springframework.boot.actuate.endpoint.MetricsEndpointMetricReader;
import org.springframework.boot.actuate.metrics.CounterService;
import org.springframework.boot.actuate.metrics.GaugeService;
import org.springframework.boot.actuate.metrics.writer.MetricWriter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MonitoringAutoConfiguration 
{
    /**
     * The #{null} defaults leave host and port null when Graphite export is not configured;
     * metricWriter is only created when both are set.
     */
    @Value("${spring.metrics.export.graphite.host:#{null}}")
    private String graphiteHost;
    
    @Value("${spring.metrics.export.graphite.port:#{null}}")
    private Integer graphitePort;
    
    /**
     * Defaults to "local"; the Graphite writer receives it along with host information.
     */
    @Value("${environment.name:local}")
    private String environmentName;
    
    /**
     * Defaults to 10 when the property is absent.
     */
    @Value("${reporting.threads.cpu.threshold:10}")
    private Integer topCpuUsingThreadsReportingThreshold;
    
    @Bean
    @RefreshScope
    public AdvancedThreadingMetrics advancedThreadingMetrics()
    {
        return new AdvancedThreadingMetrics(this.topCpuUsingThreadsReportingThreshold);
    }
    
    /**
     * Skipped when no CimLoggerFactory bean is registered at the time this condition is evaluated.
     */
    @Bean
    @ConditionalOnBean(CimLoggerFactory.class)
    public TransactionMonitoringAdvice transactionMonitoringAdvice
       (CounterService counterService, 
        GaugeService gaugeService,
        CimLoggerFactory cimLoggerFactory)
    {
        return new TransactionMonitoringAdvice(counterService, gaugeService, cimLoggerFactory);
    }

    @Bean
    public MetricsEndpointMetricReader metricsEndpointMetricReader
       (MetricsEndpoint metricsEndpoint)
    {
        return new MetricsEndpointMetricReader(metricsEndpoint);
    }
    
    /**
     * Marked for Spring Boot's metric export; points are written over sockets to the configured
     * Graphite host and port under the "webapi" name.
     */
    @Bean
    @ExportMetricWriter
    @ConditionalOnProperty
       ({"spring.metrics.export.graphite.host",
         "spring.metrics.export.graphite.port"})
    public MetricWriter metricWriter(WebApiApplicationInfo webApiApplicationInfo, HostInformation hostInformation)
    {
        SocketStreamFactory socketStreamFactory = new SocketStreamFactory(graphiteHost, graphitePort);
        return new GraphiteMetricWriter("webapi", webApiApplicationInfo, environmentName, hostInformation, socketStreamFactory);
    }
}
