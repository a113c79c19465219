/*
 * Declares beans that the other gateway configurations import and share: host details,
 * EncryptUtils, the RestTemplateFactory bound to infrastructure properties, the transaction path
 * registry and several info contributors. As a WebMvcConfigurerAdapter, it also adjusts Spring MVC
 * with ISO date-time formatting plus a LabelledValueConverter and an identifier-annotation
 * interceptor on mapped handlers. Path matching keeps semicolon parameters and turns off suffix
 * patterns, which pairs with the HttpFirewall bean at the end.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.domain.HostInformation;
import com.lanrofen.gateway.common.domain.WebApiBaseUrlExtractor;
import com.lanrofen.gateway.common.exception.EncryptionException;
import com.lanrofen.gateway.webapi.GitInfoContributor;
import com.lanrofen.gateway.webapi.LibraryVersionInfoContributor;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.config.CustomEnvironmentEndpoint;
import com.lanrofen.gateway.webapi.identifier.IdentifierAnnotationsHandlerInterceptor;
import com.lanrofen.gateway.webapi.logging.TransactionPathRegistry;
import com.lanrofen.gateway.webapi.logging.TransactionPathsInfoContributor;
import com.lanrofen.gateway.webapi.rest.specification.LabelledValueConverter;
import com.lanrofen.gateway.webapi.serviceclient.rest.RestTemplateFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.env.EnvironmentEndpoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.info.GitProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.format.FormatterRegistry;
import org.springframework.format.datetime.standard.DateTimeFormatterRegistrar;
import org.springframework.security.web.firewall.DefaultHttpFirewall;
import org.springframework.security.web.firewall.HttpFirewall;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.util.UrlPathHelper;

@Configuration
@ConditionalOnWebApplication
public class CommonConfiguration extends WebMvcConfigurerAdapter {
    /**
     * Has no default, so the application fails to start without system.aeskey; the value is handed
     * only to EncryptUtils.
     */
    @Value("${system.aeskey}")
    private String aesKey;
    /**
     * The empty defaults let HostInformation be built when the client address or host name is not
     * configured.
     */
    @Value("${spring.cloud.client.ipAddress:}")
    private String hostAddress;
    @Value("${spring.cloud.client.hostname:}")
    private String hostName;
    /**
     * This required port is combined with the two values above into the HostInformation bean.
     */
    @Value("${server.port}")
    private Integer port;

    @Bean
    public LibraryVersionInfoContributor libraryVersionInfoContributor() {
        return new LibraryVersionInfoContributor();
    }

    @Bean
    public GitInfoContributor gitInfoContributor(GitProperties gitProperties) {
        return new GitInfoContributor(gitProperties);
    }

    /**
     * Populated from properties under the info prefix after construction; an application's own
     * WebApiApplicationInfo bean suppresses this one.
     */
    @Bean
    @ConfigurationProperties("info")
    @ConditionalOnMissingBean(WebApiApplicationInfo.class)
    public WebApiApplicationInfo webApiApplicationInfo() {
        return new WebApiApplicationInfo();
    }

    /**
     * The constructor may throw EncryptionException, which fails the context at startup; an
     * existing EncryptUtils bean takes precedence over this one.
     */
    @Bean
    @ConditionalOnMissingBean(EncryptUtils.class)
    public EncryptUtils encryptUtils() throws EncryptionException {
        return new EncryptUtils(aesKey);
    }

    @Bean
    public HostInformation hostInformation() {
        return new HostInformation(hostAddress, hostName, port);
    }

    /**
     * Bound to infrastructure.resttemplatefactory properties and rebuilt on refresh; the
     * capability, HATEOAS and config API clients each call createTemplate on it.
     */
    @ConfigurationProperties("infrastructure.resttemplatefactory")
    @RefreshScope
    @Bean
    public RestTemplateFactory infrastructureRestTemplateFactory(ObjectMapper objectMapper, EncryptUtils encryptUtils) {
        return new RestTemplateFactory(objectMapper, encryptUtils);
    }

    @Bean
    public WebApiBaseUrlExtractor webApiBaseUrlExtractor() {
        return new WebApiBaseUrlExtractor();
    }

    /**
     * A single registry, shared by the info contributor below and, when capability support is
     * imported, by the transaction context factory.
     */
    @Bean
    public TransactionPathRegistry transactionPathRegistry() {
        return new TransactionPathRegistry();
    }

    @ConfigurationProperties("transaction-paths-info")
    @RefreshScope
    @Bean
    public TransactionPathsInfoContributor transactionPathsInfoContributor(TransactionPathRegistry transactionPathRegistry) {
        return new TransactionPathsInfoContributor(transactionPathRegistry);
    }

    /**
     * Binds management.endpoint.env.* (e.g. system-environment-included) onto the endpoint.
     */
    @ConfigurationProperties("management.endpoint.env")
    @Bean
    public EnvironmentEndpoint environmentEndpoint(Environment environment) {
        return new CustomEnvironmentEndpoint(environment);
    }

    @Override
    public void addFormatters(FormatterRegistry registry) {
        // ISO mode makes java.time parameters parse and print in ISO-8601 form instead of a
        // locale-dependent style.
        DateTimeFormatterRegistrar javaTimeRegistrar = new DateTimeFormatterRegistrar();
        javaTimeRegistrar.setUseIsoFormat(true);
        javaTimeRegistrar.registerFormatters(registry);

        registry.addConverter(new LabelledValueConverter());
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new IdentifierAnnotationsHandlerInterceptor());
    }

    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        UrlPathHelper pathHelper = new UrlPathHelper();
        // Keeps the ;name=value parts of segments in the looked-up path so matrix variables can be
        // read; with removal on, /v1;version=2/items would be matched as /v1/items and those parts
        // would be lost.
        pathHelper.setRemoveSemicolonContent(false);
        configurer.setUrlPathHelper(pathHelper);

        // With suffix matching off, a mapping for /items no longer also answers /items.json.
        configurer.setUseSuffixPatternMatch(false);
    }

    /**
     * Replaces Spring Security's stricter default firewall, which rejects request URLs containing
     * semicolons, so the matrix-variable paths kept above are not refused.
     */
    @Bean
    public HttpFirewall defaultHttpFirewall() {
        return new DefaultHttpFirewall();
    }
}
