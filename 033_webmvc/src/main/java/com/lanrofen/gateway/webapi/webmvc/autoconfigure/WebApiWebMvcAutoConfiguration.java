/*
 * Registers the shared beans of the servlet web API: actuator contributions for git info and known
 * transaction paths, a controller advice that parses and reports transactions, application info
 * bound from info properties, and metric tags built from that info. It also registers the
 * gateway's error attributes and exception handler. One TransactionPathRegistry instance is shared
 * by the actuator endpoint and the transaction parser.
 */
package com.lanrofen.gateway.webapi.webmvc.autoconfigure;

import com.lanrofen.gateway.common.domain.HostInformation;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.core.transaction.TransactionPathRegistry;
import com.lanrofen.gateway.webapi.core.transaction.reporter.TransactionReporter;
import com.lanrofen.gateway.webapi.webmvc.WebApiBaseUrlExtractor;
import com.lanrofen.gateway.webapi.webmvc.actuator.GitInfoContributor;
import com.lanrofen.gateway.webapi.webmvc.actuator.TransactionPathsEndpoint;
import com.lanrofen.gateway.common.exception.GatewayErrorAttributes;
import com.lanrofen.gateway.webapi.webmvc.exception.GlobalExceptionHandler;
import com.lanrofen.gateway.webapi.webmvc.transaction.PayloadValueExtractorFactory;
import com.lanrofen.gateway.webapi.webmvc.transaction.WebApiEndpointPropertyReporterFactory;
import com.lanrofen.gateway.webapi.webmvc.transaction.WebApiTransactionDecoratorAdvice;
import com.lanrofen.gateway.webapi.webmvc.transaction.WebApiTransactionParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Tag;

import java.util.Arrays;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.info.ProjectInfoAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.info.GitProperties;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Runs before ErrorMvcAutoConfiguration so its ErrorAttributes bean is seen first and Boot's
 * default is not created. It runs after ProjectInfoAutoConfiguration so a GitProperties bean
 * already exists for the single-candidate check.
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@AutoConfigureBefore(ErrorMvcAutoConfiguration.class)
@AutoConfigureAfter(ProjectInfoAutoConfiguration.class)
@EnableConfigurationProperties
public class WebApiWebMvcAutoConfiguration {

    /**
     * Has no default, so startup fails if the application name is unset; the value is passed to
     * the transaction advice.
     */
    @Value("${spring.application.name}")
    private String springApplicationName;

    /**
     * Defaults to an empty string when unset, and is handed together with the host override to the
     * base URL extractor.
     */
    @Value("${webapi.ge.protocol.1:}")
    private String webApiProtocolOverride;

    @Value("${webapi.ge.host.1:}")
    private String webApiHostOverride;

    /**
     * Registered only when exactly one GitProperties bean exists, or one of several is marked
     * primary.
     */
    @Bean
    @ConditionalOnSingleCandidate(GitProperties.class)
    public GitInfoContributor gitInfoContributor(GitProperties gitProperties) {
        return new GitInfoContributor(gitProperties);
    }

    @Bean
    public TransactionPathRegistry transactionPathRegistry() {
        return new TransactionPathRegistry();
    }

    @Bean
    public TransactionPathsEndpoint transactionPathsEndpoint(TransactionPathRegistry transactionPathRegistry) {
        return new TransactionPathsEndpoint(transactionPathRegistry);
    }

    /**
     * Optional lets the advice be created without any TransactionReporter bean, in which case it
     * receives an empty Optional.
     */
    @Bean
    public WebApiTransactionDecoratorAdvice webApiTransactionDecoratorAdvice(ObjectMapper objectMapper, TransactionPathRegistry transactionPathRegistry,
            Optional<TransactionReporter> controllerIndependentTransactionReporter) {
        // The host name is looked up once, when this bean is built, and passed to the parser as a
        // fixed value.
        WebApiTransactionParser transactionParser = new WebApiTransactionParser(objectMapper,
                new WebApiBaseUrlExtractor(webApiProtocolOverride, webApiHostOverride), transactionPathRegistry, new HostInformation().getName());
        WebApiEndpointPropertyReporterFactory propertyReporterFactory = new WebApiEndpointPropertyReporterFactory(new PayloadValueExtractorFactory());
        return new WebApiTransactionDecoratorAdvice(springApplicationName, transactionParser, propertyReporterFactory, controllerIndependentTransactionReporter);
    }

    /**
     * Bound from info properties; an application-defined WebApiApplicationInfo replaces it.
     */
    @Bean
    @ConfigurationProperties("info")
    @ConditionalOnMissingBean
    public WebApiApplicationInfo webApiApplicationInfo() {
        return new WebApiApplicationInfo();
    }

    @Bean
    public MeterRegistryCustomizer<MeterRegistry> metricsCommonTags(WebApiApplicationInfo applicationInfo) {
        // Adds application and version tags, taken from the info bean's implementation and
        // version, to every meter of each customised registry.
        return registry -> registry.config().commonTags(
                Arrays.asList(Tag.of("application", applicationInfo.getImplementation()), Tag.of("version", applicationInfo.getVersion())));
    }

    /**
     * Declared before ErrorMvcAutoConfiguration runs, so it replaces Boot's DefaultErrorAttributes
     * for error responses.
     */
    @Bean
    public ErrorAttributes gatewayErrorAttributes() {
        return new GatewayErrorAttributes();
    }

    @Bean
    public GlobalExceptionHandler globalExceptionHandler() {
        return new GlobalExceptionHandler();
    }
}
