/*
 * Connects the web API to the infrastructure data grid as a Hazelcast client and registers the
 * cache eviction helpers. Client settings are bound from infrastructure.hazelcast properties into
 * a HazelcastClientProperties bean. The client bean reads that bean for the timeout, license,
 * network, group and near-cache TTL settings. Entity qualifiers and link templates are registered
 * with a Jackson serialization configurer and cached locally in near caches. An
 * application-provided datagrid configurer, when present, adds its own serializers to the same
 * client. The evictor, the registry and the eviction listener are created even when the client
 * bean is not.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.exception.EncryptionException;
import com.lanrofen.gateway.data.common.config.JacksonSerializationConfigurer;
import com.lanrofen.gateway.data.entityqualifier.v1.EntityQualifier;
import com.lanrofen.gateway.data.linktemplate.v1.LinkTemplate;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.caching.AbstractApplicationDatagridClientConfigurer;
import com.lanrofen.gateway.webapi.caching.CacheableResourceRegistry;
import com.lanrofen.gateway.webapi.caching.HazelcastClientProperties;
import com.lanrofen.gateway.webapi.caching.InfrastructureCacheEvictionListener;
import com.lanrofen.gateway.webapi.caching.InfrastructureCacheEvictor;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.EvictionConfig;
import com.hazelcast.config.EvictionPolicy;
import com.hazelcast.config.InMemoryFormat;
import com.hazelcast.config.MaxSizePolicy;
import com.hazelcast.config.NearCacheConfig;
import com.hazelcast.core.HazelcastInstance;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class InfrastructureCachingAutoConfiguration extends AbstractHazelcastConfigurer
{
    private final static Logger LOGGER = LoggerFactory
       .getLogger(InfrastructureCachingAutoConfiguration.class);
    
    
    /**
     * Spring binds every property under infrastructure.hazelcast onto the returned empty object,
     * so other beans receive it already populated.
     */
    @ConfigurationProperties("infrastructure.hazelcast")
    @Bean
    public HazelcastClientProperties infrastructureHazelcastProperties()
    {
        return new HazelcastClientProperties();
    }
    
    /**
     * Created only when infrastructure.hazelcast.group.name is set. ServiceClientAutoConfiguration
     * looks this bean up by the name infrastructureHazelcastInstance, so renaming the method
     * changes which invokers and cache remover it builds.
     */
    @Bean
    @ConditionalOnProperty("infrastructure.hazelcast.group.name")
    public HazelcastInstance infrastructureHazelcastInstance
       (EncryptUtils encryptUtils,
        HazelcastClientProperties infrastructureHazelcastProperties,
        WebApiApplicationInfo webApiApplicationInfo,
        Optional<AbstractApplicationDatagridClientConfigurer> applicationDatagridClientConfigurer)
       throws EncryptionException
    {
        ClientConfig config = new ClientConfig();
        // For example, implementation orders at version 2 gives the instance name infra-orders-v2.
        config.setInstanceName("infra-" + webApiApplicationInfo.getImplementation() + 
                               "-v" + webApiApplicationInfo.getVersion());
        
        // Hazelcast client properties are plain strings, which is why the timeout is passed in its
        // text form.
        config.setProperty("hazelcast.client.invocation.timeout.seconds", 
           infrastructureHazelcastProperties.getInvocationTimeoutSecondsText());
        config.setProperty("hazelcast.client.statistics.enabled", "true");
        
        // These inherited helpers fill in the license key, network and group settings. The method
        // declares EncryptionException for this setup, and the exception propagates out of bean
        // creation and fails startup.
        this.configureLicenseKey(config, infrastructureHazelcastProperties);
        this.configureNetwork(config, infrastructureHazelcastProperties);
        this.configureGroup(config, encryptUtils, infrastructureHazelcastProperties);
        
        JacksonSerializationConfigurer serializationConfigurer = new JacksonSerializationConfigurer();
        // Both root classes are registered before configureSerialization applies the configurer to
        // the client's serialization config.
        serializationConfigurer.registerMapRootClass(EntityQualifier.class);
        serializationConfigurer.registerMapRootClass(LinkTemplate.class);
        serializationConfigurer.configureSerialization(config.getSerializationConfig());
        // The collapsing service invokers keep the application's service answers in this cluster,
        // so the application's serializers are registered here too.
        applicationDatagridClientConfigurer.ifPresent(configurer -> configurer.configureRegisteredSerializers(config.getSerializationConfig()));
        
        // A near cache config applies to the map of the same name, so these names must match the
        // maps that hold the resources in the cluster. Each near cache is capped at 500 entries.
        config.addNearCacheConfig(this.createInfrastructureNearCacheConfig
           ("entityqualifiers.v1", 500, infrastructureHazelcastProperties));
        
        config.addNearCacheConfig(this.createInfrastructureNearCacheConfig
           ("linktemplates.v1", 500, infrastructureHazelcastProperties));
        
        // Creating the client connects it to the cluster, so context startup waits on that
        // connection and fails if it cannot be made.
        return HazelcastClient.newHazelcastClient(config);
    }

    /**
     * OBJECT format keeps values deserialized locally, and invalidate-on-change drops local
     * entries when they change in the cluster. Entries expire after the TTL or after 30 idle
     * seconds, and LRU eviction applies once the entry cap is reached.
     */
    private NearCacheConfig createInfrastructureNearCacheConfig
       (String name, int maximumEntryCount, HazelcastClientProperties hazelcastProperties)
    {
        // The TTL is the larger of 60 seconds and the connection attempt duration. An attempt
        // duration of 45 gives 60, and 120 gives 120.
        int timeToLiveSeconds = Math.max(60, 
           hazelcastProperties.getConnection().getAttemptDurationSeconds());
        
        EvictionConfig evictionConfig = new EvictionConfig()
           .setEvictionPolicy(EvictionPolicy.LRU)
           .setMaxSizePolicy(MaxSizePolicy.ENTRY_COUNT)
           .setSize(maximumEntryCount);
        
        LOGGER.info("Creating near cache for map {} with a TTL of {} seconds", 
                    name, timeToLiveSeconds);
        
        return new NearCacheConfig()
           .setName(name)
           .setInMemoryFormat(InMemoryFormat.OBJECT)
           .setInvalidateOnChange(true)
           .setTimeToLiveSeconds(timeToLiveSeconds)
           .setMaxIdleSeconds(30)
           .setEvictionConfig(evictionConfig);
    }
    
    @Bean
    public InfrastructureCacheEvictor infrastructureCacheEvictor()
    {
        return new InfrastructureCacheEvictor();
    }
    
    @Bean
    public CacheableResourceRegistry cacheableResourceRegistry()
    {
        return new CacheableResourceRegistry();
    }
    
    /**
     * The listener takes the evictor, the application info and the registry of cacheable
     * resources, but not the Hazelcast client. This lets it exist even when no client bean is
     * created.
     */
    @Bean
    public InfrastructureCacheEvictionListener infrastructureCacheEvictionListener
       (InfrastructureCacheEvictor infrastructureCacheEvictor,
        WebApiApplicationInfo webApiApplicationInfo,
        CacheableResourceRegistry cacheableResourceRegistry)
    {
        return new InfrastructureCacheEvictionListener
           (infrastructureCacheEvictor, webApiApplicationInfo, cacheableResourceRegistry);
    }
}
