package com.lanrofen.gateway.webapi.config;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.exception.EncryptionException;
import com.lanrofen.gateway.security.jwt.JsonWebKeyException;
import com.lanrofen.gateway.security.jwt.KeystoreLoader;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.security.SecurityComponentFactory;
import com.lanrofen.gateway.webapi.security.WebApiHeaderFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.RestTemplateFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.boot.logging.DeferredLog;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

/**
 * Abstract Implementation of an {@link EnvironmentPostProcessor} that retrieves application-specific config from the
 * Config API, transforms them into Properties and adds them to the call Environment.  Subclasses must define the values
 * which drive the retrieval process and configuration so we know what Service Endpoint/Invocation Config to retrieve
 * from the Config Service and how to translate those into Properties and lastly add them to the Spring Environment (via
 * overrideable methods).
 */
public abstract class AbstractConfigApiEnvironmentPostProcessor
        implements EnvironmentPostProcessor, InitializingBean {

    /**
     * Application property name of url of the Config {@code V2} API
     */
    private static final String API_URL_CONFIG_V2 = "api.url.config.v2";

    /**
     * Config name for biller names
     */
    private static final String BILLERS_CONFIG_KEY = "biller.names";

    private static final String COMMAND_LINE_ARG_PROPERTY_SOURCE_NAME = "commandLineArgs";

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfigApiEnvironmentPostProcessor.class);

    private static final DeferredLog DEFERRED_LOGGER = new DeferredLog();
    private static JsonNodePropertiesCreator jsonNodePropertiesCreator = new JsonNodePropertiesCreator();
    private static WebApiHeaderFactory webApiHeaderFactory;
    private static ConfigApiClient configApiClient;
    private static ConfigApiNamespaceResolver configValueRetriever;

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        if (!environment.containsProperty("info.api.name")) {
            return;     // Only do this for Web APIs
        }

        if (!environment.containsProperty(API_URL_CONFIG_V2)) {
            logAtWarnLevel("Unable to retrieve Config documents from the Config API as no '"
                    + API_URL_CONFIG_V2 + "' property value exists");
        }

        logAtInfoLevel("Creating custom PropertySource from Config documents retrieved using the Config API");

        WebApiApplicationInfo webApiApplicationInfo = createApplicationInfo(environment);

        // Attempt to retrieve Config documents using the Config API and create a PropertySource from those documents
        String name = String.format("Config API: [%s, %s]",
                environment.getProperty(API_URL_CONFIG_V2), webApiApplicationInfo.baseConfigDomain());
        Properties properties = new Properties();

        try {
            EncryptUtils encryptUtils = createEncryptUtils(environment);
            createConfigApiClient(environment, encryptUtils, webApiApplicationInfo);
            processAudienceSecurityConfigs(properties);
            createConfigValueRetriever(webApiApplicationInfo, encryptUtils);

            for (String endpointConfigName : getServiceEndpointConfigNames()) {
                processServiceClientEndpointConfig(endpointConfigName, properties);
            }

            for (String serviceInvocationCategory : getStubbedServiceInvocationCategories()) {
                processStubServiceInvocationConfig(serviceInvocationCategory, properties);
            }

            for (String serviceInvocationCategory : getServiceInvocationCategories()) {
                processServiceInvocationConfig(serviceInvocationCategory, properties);
            }

            addPropertyIfStringConfigExists(BILLERS_CONFIG_KEY, "", properties, configValueRetriever);

            convertOtherConfigDocumentsToProperties(properties, configValueRetriever);


        } catch (Exception e) {
            logAtWarnLevel("Unable to retrieve all Config documents using Config API", e);
        }

        // We always want to add a PropertySource to the Environment - even if it contains 0 properties
        addConfigApiPropertySource(environment, name, properties);
    }

    /**
     * Adds the specified {@code properties} to the provided {@code environment} using a
     * {@link PropertiesPropertySource}.
     *
     * @param environment the Environment to which properties will be added
     * @param name        the name of the PropertySource to add to the Environment
     * @param properties  the retrieved configuration properties
     */
    private void addConfigApiPropertySource(ConfigurableEnvironment environment, String name, Properties properties) {
        logAtInfoLevel("Creating PropertySource " + name
                + " containing the following properties: " + properties);
        PropertiesPropertySource configApiPropertySource = new PropertiesPropertySource(name, properties);
        MutablePropertySources mutablePropertySources = environment.getPropertySources();

        if (mutablePropertySources.get(COMMAND_LINE_ARG_PROPERTY_SOURCE_NAME) != null) {
            mutablePropertySources.addAfter(COMMAND_LINE_ARG_PROPERTY_SOURCE_NAME, configApiPropertySource);
        } else {
            mutablePropertySources.addFirst(configApiPropertySource);
        }
    }

    private void processAudienceSecurityConfigs(Properties properties) {
        // Public key, exposed as the 'key.public.router' property
        Config publicKeyConfig = configApiClient.findByDomainAndName("ROOT", "PublicKey");
        if (publicKeyConfig != null && publicKeyConfig.getValue() instanceof StringConfig) {
            String stringValue = ((StringConfig) publicKeyConfig.getValue()).getStringValue();
            if (stringValue != null) {
                properties.put("key.public.router", stringValue);
            }
        }

        // Max JWT claims expiration time in minutes
        Config jwtClaimsExpirationConfig = configApiClient.findByDomainAndName("ROOT",
                "security.jwt.claims.expirationInMinutes.maximum");
        if (jwtClaimsExpirationConfig != null && jwtClaimsExpirationConfig.getValue() instanceof NumberConfig) {
            BigDecimal numberValue = ((NumberConfig) jwtClaimsExpirationConfig.getValue()).getNumberValue();
            if (numberValue != null) {
                properties.put("security.jwt.claims.expirationInMinutes.maximum",
                        numberValue.intValue());
            }
        }
    }

    /**
     * Returns the Service Endpoint Configuration config names
     *
     * @return the list of Config names representing service endpoints
     */
    protected abstract Collection<String> getServiceEndpointConfigNames();

    /**
     * Returns <b>stubbed</b> Service Invocation categories (e.g. 'iptv.accountInfo') so we know what property config we
     * need to look up to add to the property source.
     *
     * @return the list of stubbed Service Invocation categories
     */
    protected abstract Collection<String> getStubbedServiceInvocationCategories();

    /**
     * Returns <b>non-stubbed</b> Service Invocation categories (e.g., 'iptv.accountInfo') so we know what property
     * config we need to look up to add to the property source.
     *
     * @return the list of non-stubbed Service Invocation categories
     */
    protected Collection<String> getServiceInvocationCategories() {
        return Collections.emptyList();
    }

    /**
     * Override to allow for retrieving general non-service configuration and adding it to the properties of the
     * property source; what is added is left up to the individual microservice
     *
     * @param properties properties object for updates
     * @param configValueRetriever ConfigApi value retriever
     */
    protected void convertOtherConfigDocumentsToProperties(Properties properties,
                                                           ConfigApiNamespaceResolver configValueRetriever) {
    }

    /**
     * Helper method to simplify adding of generic config to property source. Blank values are not added
     *
     * @param fieldName            fieldName
     * @param domainPrefix         domainPrefix
     * @param properties           properties
     * @param configValueRetriever configValueRetriever
     */
    protected void addPropertyIfStringConfigExists(String fieldName, String domainPrefix,
                                                   Properties properties, ConfigApiNamespaceResolver configValueRetriever) {

        String retrievedConfig = configValueRetriever.getStringConfigValue(domainPrefix, fieldName);

        if (StringUtils.isNotBlank(retrievedConfig)) {
            properties.put(fieldName, retrievedConfig);
        }

    }

    /**
     * Helper method to simplify adding of generic config to property source
     *
     * @param fieldName    fieldName
     * @param domainPrefix domainPrefix or "" for root
     *
     * @param properties properties
     * @param configValueRetriever ConfigApiRetriever
     */
    protected void addPropertyIfNumberConfigExists(String fieldName, String domainPrefix,
                                                   Properties properties, ConfigApiNamespaceResolver configValueRetriever) {
        BigDecimal retrievedConfig = configValueRetriever.getNumberConfigValue(domainPrefix, fieldName);
        if (retrievedConfig != null) {
            properties.put(fieldName, retrievedConfig);
        }
    }

    /**
     * Helper method to add json config to property source mapping
     *
     * @param fieldName fieldName
     * @param domainPrefix domainPrefix
     * @param properties properties
     * @param configValueRetriever configValueRetriever
     */
    protected void addPropertiesIfJsonConfigExists(String fieldName, String domainPrefix,
                                                   Properties properties, ConfigApiNamespaceResolver configValueRetriever) {
        JsonNode retrievedConfig = configValueRetriever.getJsonConfigValue(domainPrefix, fieldName);
        if (retrievedConfig != null) {
            properties.putAll(jsonNodePropertiesCreator.createPropertiesFrom(fieldName, retrievedConfig));
        }
    }

    private void processStubServiceInvocationConfig(String serviceInvocationCategory, Properties properties) {
        String stubKey = String.format("stub.%s.serviceResponseTimeInMilliseconds", serviceInvocationCategory);
        BigDecimal responseTimeInMillis = configValueRetriever.getNumberConfigValue(stubKey);
        if (responseTimeInMillis != null) {
            properties.put(stubKey, responseTimeInMillis);
        }
    }

    private void processServiceClientEndpointConfig(String endpointConfigKey, Properties properties) {
        EndpointConfig endpointConfig = configValueRetriever.getEndpointConfigValue(endpointConfigKey);
        if (endpointConfig != null) {
            properties.put(endpointConfigKey + ".url", endpointConfig.getEndpoint().toString());
            properties.put(endpointConfigKey + ".username", StringUtils.defaultIfEmpty(endpointConfig.getUsername(), ""));
            Credential credential = endpointConfig.getCredential();
            if (credential instanceof EncryptedPasswordCredential) {
                properties.put(endpointConfigKey + ".password",
                        ((EncryptedPasswordCredential) credential).getPassword());
            } else {
                properties.put(endpointConfigKey + ".password", "");
            }
        }
    }

    private void processServiceInvocationConfig(String serviceInvocationCategory, Properties properties) {
        Map<String, ConfigAdapter<?>> serviceInvocationComponents =
                configValueRetriever.getUserDefinedConfigComponents(serviceInvocationCategory);
        if (serviceInvocationComponents != null) {
            for (Map.Entry<String, ConfigAdapter<?>> componentEntry : serviceInvocationComponents.entrySet()) {
                ConfigAdapter<?> configAdapter = componentEntry.getValue();
                if (configAdapter != null) {
                    Properties componentProperties = configAdapter.toProperties();
                    logAtInfoLevel("Adding properties: " + componentProperties);
                    properties.putAll(componentProperties);
                } else {
                    logAtInfoLevel("No value exists for component '" + componentEntry.getKey() + "' so using defaults");
                }
            }
        }
    }

    private EncryptUtils createEncryptUtils(ConfigurableEnvironment environment) throws EncryptionException {
        String systemAesKey = environment.getRequiredProperty("system.aeskey");
        return new EncryptUtils(systemAesKey);
    }

    private WebApiApplicationInfo createApplicationInfo(ConfigurableEnvironment environment) {
        WebApiApplicationInfo webApiApplicationInfo = new WebApiApplicationInfo();
        webApiApplicationInfo.setImplementation(environment.getProperty("info.implementation"));
        webApiApplicationInfo.setVersion(environment.getProperty("info.version"));
        webApiApplicationInfo.getApi().setName(environment.getProperty("info.api.name"));
        webApiApplicationInfo.getApi().setVersion(environment.getProperty("info.api.version"));
        return webApiApplicationInfo;
    }

    private static void createConfigApiClient(ConfigurableEnvironment environment,
                                              EncryptUtils encryptUtils,
                                              WebApiApplicationInfo webApiApplicationInfo) throws JsonWebKeyException {
        String configResourceUrl = environment.getProperty(API_URL_CONFIG_V2);
        RestTemplate restTemplate = createRestTemplate(encryptUtils);
        webApiHeaderFactory = createWebApiHeaderFactory(environment, encryptUtils, webApiApplicationInfo);
        configApiClient = new ConfigApiClient(configResourceUrl, restTemplate, webApiHeaderFactory);
    }

    private static RestTemplate createRestTemplate(EncryptUtils encryptUtils) {
        // At this point, there are no Spring-managed Beans - so we need to create a RestTemplate 'by hand'
        RestTemplateFactory restTemplateFactory = new RestTemplateFactory(new ObjectMapper(), encryptUtils);
        restTemplateFactory.setAuthenticationStrategy(RestTemplateFactory.AuthenticationStrategy.SELF_SIGNED_CERTIFICATE);
        return restTemplateFactory.createTemplate(new ClientHttpRequestInterceptor[]{});
    }

    private static void createConfigValueRetriever(WebApiApplicationInfo webApiApplicationInfo,
                                                   EncryptUtils encryptUtils) {
        configValueRetriever = new ConfigApiNamespaceResolver(webApiApplicationInfo,
                configApiClient, new ConfigValueDecryptor(encryptUtils));
    }

    private static WebApiHeaderFactory createWebApiHeaderFactory(ConfigurableEnvironment environment,
                                                                 EncryptUtils encryptUtils,
                                                                 WebApiApplicationInfo webApiApplicationInfo)
            throws JsonWebKeyException {
        KeystoreLoader keystoreLoader = new KeystoreLoader(encryptUtils);
        keystoreLoader.setType(environment.getProperty("keystore.type"));
        keystoreLoader.setPath(environment.getProperty("keystore.path"));
        keystoreLoader.setFilename(environment.getProperty("keystore.filename"));
        keystoreLoader.setPassword(environment.getProperty("keystore.password"));

        // Use the SecurityComponentFactory to create the WebApiHeaderFactory
        SecurityComponentFactory securityComponentFactory = new SecurityComponentFactory();
        return securityComponentFactory.createWebApiHeaderFactory(webApiApplicationInfo, keystoreLoader);
    }

    private void logAtInfoLevel(String message) {
        DEFERRED_LOGGER.info(message);
        LOGGER.info(message);
    }

    private void logAtWarnLevel(String message) {
        DEFERRED_LOGGER.warn(message);
        LOGGER.warn(message);
    }

    private void logAtWarnLevel(String message, Throwable t) {
        DEFERRED_LOGGER.warn(message, t);
        LOGGER.warn(message, t);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        replayLogs();
    }

    private static void replayLogs() {
        if (webApiHeaderFactory != null) {
            webApiHeaderFactory.replayLogs();
            webApiHeaderFactory = null;
        }
        if (configApiClient != null) {
            configApiClient.replayLogs();
            configApiClient = null;
        }
        if (configValueRetriever != null) {
            configValueRetriever.replayLogs();
            configValueRetriever = null;
        }
        DEFERRED_LOGGER.replayTo(AbstractConfigApiEnvironmentPostProcessor.class);
    }
}
