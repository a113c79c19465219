/*
 * Registers the beans behind capability lookup when EnableGatewayCapability imports this class in
 * a web application. Repositories call the capability and HATEOAS APIs using templates from the
 * shared RestTemplateFactory, and a qualifier registry is built on the capability repository.
 * Loaders and factories for qualifiers and resource identifiers feed the context factory and
 * populator, which combine them. A bean marked ConditionalOnMissingBean gives way to an
 * application's own bean of that type, and RefreshScope beans are rebuilt on a configuration
 * refresh by calling their method again. The ignoreEntityQualifiers flag comes from the importing
 * annotation through setImportMetadata, which Spring calls before any bean method here runs.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.domain.HostInformation;
import com.lanrofen.gateway.common.domain.WebApiBaseUrlExtractor;
import com.lanrofen.gateway.common.qualifier.ServiceRegistryQuery;
import com.lanrofen.gateway.common.qualifier.VersionFragmentMatrixVariablesExtractor;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.caching.CacheableResourceRegistry;
import com.lanrofen.gateway.webapi.capability.AdvertizedQualifierRegistrationListener;
import com.lanrofen.gateway.webapi.capability.ApiClientCapabilityProviderRepository;
import com.lanrofen.gateway.webapi.capability.CapabilityContextFactory;
import com.lanrofen.gateway.webapi.capability.CapabilityContextPopulator;
import com.lanrofen.gateway.webapi.capability.CapabilityProviderRepository;
import com.lanrofen.gateway.webapi.capability.CapabilityQualifierRegistry;
import com.lanrofen.gateway.webapi.capability.EntityQualifierFilterGroupMatcher;
import com.lanrofen.gateway.webapi.capability.QualifiedResourceIdentifiersFactory;
import com.lanrofen.gateway.webapi.capability.QualifiedResourceIdentifiersLoader;
import com.lanrofen.gateway.webapi.capability.QualifiersInfoContributor;
import com.lanrofen.gateway.webapi.capability.QualifiersLoader;
import com.lanrofen.gateway.webapi.capability.WebApiTransactionContextFactory;
import com.lanrofen.gateway.webapi.identifier.AbstractResourceIdentifiersProvider;
import com.lanrofen.gateway.webapi.logging.TransactionPathRegistry;
import com.lanrofen.gateway.webapi.qualifier.QualifiersProvider;
import com.lanrofen.gateway.webapi.rest.ApiClientHateoasLinkProviderFactory;
import com.lanrofen.gateway.webapi.rest.ApiClientHateoasLinkRepository;
import com.lanrofen.gateway.webapi.rest.AtomLinkFactory;
import com.lanrofen.gateway.webapi.rest.EntityLinksHateoasLinkProviderFactory;
import com.lanrofen.gateway.webapi.rest.LinkTemplateRequestMatcher;
import com.lanrofen.gateway.webapi.security.WebApiHeaderFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.RestTemplateFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.appinfo.ApplicationInfoManager;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;

@Configuration
@ConditionalOnWebApplication
public class CapabilityAutoConfiguration implements ImportAware {
    /**
     * Required because it has no default, so startup fails if spring.application.name is unset; it
     * is passed only to the transaction context factory.
     */
    @Value("${spring.application.name}")
    private String springApplicationName;
    /**
     * When api.url.capability.v1 is unset, the capability repository receives the literal default
     * instead of startup failing; the HATEOAS URL below behaves the same way.
     */
    @Value("${api.url.capability.v1:DUMMY}")
    private String capabilityApiUrl;
    @Value("${api.url.hateoas.v1:DUMMY}")
    private String hateoasApiUrl;
    /**
     * Handed only to the AtomLinkFactory built for the HATEOAS link provider factory; it defaults
     * to false.
     */
    @Value("${stub.serviceinvocations.enabled:false}")
    private boolean stubServiceInvocationsEnabled;
    /**
     * The property placeholder, whose default is empty, is resolved before the SpEL expression
     * runs; the resulting list is shared by the qualifiers loader and both resource identifier
     * beans.
     */
    @Value("#{T(java.util.Arrays).asList('${biller.names:}')}")
    private List<String> billers;

    /**
     * Boxed and unset until setImportMetadata copies the annotation attribute into it; it is then
     * passed to the capability repository, so that bean depends on the import having been
     * processed.
     */
    private Boolean ignoreEntityQualifiers;

    @Bean
    @ConditionalOnMissingBean(EntityLinksHateoasLinkProviderFactory.class)
    @RefreshScope
    public EntityLinksHateoasLinkProviderFactory entityLinksHateoasLinkProviderFactory() {
        return new EntityLinksHateoasLinkProviderFactory();
    }

    /**
     * The condition checks the interface type, so any CapabilityProviderRepository the application
     * defines replaces this API client; the template is created inside the method, so a refresh
     * calls createTemplate again.
     */
    @Bean
    @ConditionalOnMissingBean(CapabilityProviderRepository.class)
    @RefreshScope
    public CapabilityProviderRepository apiClientCapabilityProviderRepository(RestTemplateFactory infrastructureRestTemplateFactory,
                                                                              WebApiHeaderFactory webApiHeaderFactory,
                                                                              Optional<CacheableResourceRegistry> cacheableResourceRegistry) {
        return new ApiClientCapabilityProviderRepository(capabilityApiUrl, infrastructureRestTemplateFactory.createTemplate(), webApiHeaderFactory, cacheableResourceRegistry, ignoreEntityQualifiers);
    }

    /**
     * Built on whichever CapabilityProviderRepository is in the context, either the default above
     * or an application's own.
     */
    @Bean
    @ConditionalOnMissingBean(CapabilityQualifierRegistry.class)
    public CapabilityQualifierRegistry capabilityQualifierRegistry(CapabilityProviderRepository capabilityProviderRepository) {
        return new CapabilityQualifierRegistry(capabilityProviderRepository, new EntityQualifierFilterGroupMatcher());
    }

    /**
     * Takes only the host name from the HostInformation bean, together with the registry and the
     * application info.
     */
    @Bean
    public AdvertizedQualifierRegistrationListener advertizedQualifierRegistrationListener(ApplicationInfoManager applicationInfoManager,
                                                                                           WebApiApplicationInfo webApiApplicationInfo,
                                                                                           CapabilityQualifierRegistry capabilityQualifierRegistry,
                                                                                           HostInformation hostInformation) {
        return new AdvertizedQualifierRegistrationListener(applicationInfoManager, webApiApplicationInfo, capabilityQualifierRegistry, hostInformation.getName());
    }

    /**
     * Combines the application name field and the host name with the TransactionPathRegistry,
     * which is shared with CommonConfiguration's transaction paths info contributor.
     */
    @Bean
    public WebApiTransactionContextFactory webApiTransactionContextFactory(ObjectMapper objectMapper,
                                                                           WebApiBaseUrlExtractor webApiBaseUrlExtractor,
                                                                           TransactionPathRegistry transactionPathRegistry,
                                                                           HostInformation hostInformation) {
        return new WebApiTransactionContextFactory(objectMapper, webApiBaseUrlExtractor, transactionPathRegistry, springApplicationName, hostInformation.getName());
    }

    @Bean
    public QualifiersLoader qualifiersLoader(CapabilityQualifierRegistry capabilityQualifierRegistry) {
        return new QualifiersLoader(new ServiceRegistryQuery(new VersionFragmentMatrixVariablesExtractor()), billers);
    }

    @Bean
    public QualifiersInfoContributor qualifiersInfoContributor(ApplicationInfoManager applicationInfoManager) {
        return new QualifiersInfoContributor(applicationInfoManager);
    }

    /**
     * Spring injects an empty Optional when no AbstractResourceIdentifiersProvider bean exists, so
     * the loader is created either way.
     */
    @Bean
    public QualifiedResourceIdentifiersLoader qualifiedResourceIdentifiersLoader(Optional<AbstractResourceIdentifiersProvider> resourceIdentifiersProvider) {
        return new QualifiedResourceIdentifiersLoader(resourceIdentifiersProvider, billers);
    }

    /**
     * Unlike the capability repository, this bean has no missing-bean condition; it points at the
     * HATEOAS URL field and gets its own template from the factory.
     */
    @Bean
    @RefreshScope
    public ApiClientHateoasLinkRepository apiClientHateoasLinkRepository(RestTemplateFactory infrastructureRestTemplateFactory,
                                                                         WebApiHeaderFactory webApiHeaderFactory,
                                                                         Optional<CacheableResourceRegistry> cacheableResourceRegistry) {
        return new ApiClientHateoasLinkRepository(hateoasApiUrl, infrastructureRestTemplateFactory.createTemplate(), webApiHeaderFactory, cacheableResourceRegistry);
    }

    /**
     * Wires the repository above with a new request matcher and an AtomLinkFactory configured by
     * the stub flag; CapabilityContextFactory depends on this bean.
     */
    @Bean
    @ConditionalOnMissingBean(ApiClientHateoasLinkProviderFactory.class)
    @RefreshScope
    public ApiClientHateoasLinkProviderFactory apiClientHateoasLinkProviderFactory(WebApiApplicationInfo webApiApplicationInfo,
                                                                                   ApiClientHateoasLinkRepository apiClientHateoasLinkRepository) {
        return new ApiClientHateoasLinkProviderFactory(apiClientHateoasLinkRepository, new LinkTemplateRequestMatcher(), new AtomLinkFactory(stubServiceInvocationsEnabled), webApiApplicationInfo);
    }

    /**
     * Joins the qualifier loader, the resource identifier loader and the HATEOAS link provider
     * factory; the populator below consumes it.
     */
    @Bean
    public CapabilityContextFactory capabilityContextFactory(QualifiersLoader qualifiersLoader,
                                                             QualifiedResourceIdentifiersLoader qualifiedResourceIdentifiersLoader,
                                                             ApiClientHateoasLinkProviderFactory hateoasLinkProviderFactory) {
        return new CapabilityContextFactory(qualifiersLoader, qualifiedResourceIdentifiersLoader, hateoasLinkProviderFactory);
    }

    /**
     * Last step of the chain, pairing the transaction context factory with the capability context
     * factory.
     */
    @Bean
    public CapabilityContextPopulator capabilityContextPopulator(WebApiTransactionContextFactory webApiTransactionContextFactory,
                                                                 CapabilityContextFactory capabilityContextFactory) {
        return new CapabilityContextPopulator(webApiTransactionContextFactory, capabilityContextFactory);
    }

    /**
     * Qualifies resource identifiers through the capability registry, using the same optional
     * provider and biller list as the loader above.
     */
    @Bean
    public QualifiedResourceIdentifiersFactory qualifiedResourceIdentifiersFactory(CapabilityQualifierRegistry capabilityQualifierRegistry,
                                                                                   Optional<AbstractResourceIdentifiersProvider> resourceIdentifiersProvider) {
        return new QualifiedResourceIdentifiersFactory(capabilityQualifierRegistry, resourceIdentifiersProvider, billers);
    }

    @Bean
    @ConditionalOnMissingBean(QualifiersProvider.class)
    public QualifiersProvider qualifiersProvider() {
        return new QualifiersProvider();
    }

    /**
     * Spring calls this with the metadata of the class that imported this configuration, and the
     * attributes are read from that class's EnableGatewayCapability annotation, so the importing
     * class must carry it for a map to be found.
     */
    @Override
    public void setImportMetadata(AnnotationMetadata importMetadata) {
        Map<String, Object> capabilityServerAttributeMap = importMetadata.getAnnotationAttributes(EnableGatewayCapability.class.getName());
        AnnotationAttributes capabilityServerAttributes = AnnotationAttributes.fromMap(capabilityServerAttributeMap);
        // The attribute falls back to false when the annotation leaves it out; for example,
        // @EnableGatewayCapability(ignoreEntityQualifiers = true) stores true here.
        ignoreEntityQualifiers = capabilityServerAttributes.getBoolean("ignoreEntityQualifiers");
    }
}
