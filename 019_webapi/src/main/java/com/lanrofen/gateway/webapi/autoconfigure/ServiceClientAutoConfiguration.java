/*
 * Wires the outbound service invocation stack for web applications. Invokers are chosen when they
 * are created. If the infrastructure Hazelcast client bean exists, both the annotated and the
 * subclass invoker collapse requests across the cluster; otherwise each is a simple invoker. On
 * the annotated path, the invoker is combined with refresh-scoped Hystrix and map locker settings
 * from the config API, a logger factory, a circuit breaker registry and the stub registry into the
 * context factory used by the service invocation advice. REST calls use templates built from an
 * HTTP client factory, which sits on an SSL context factory, together with an error handler
 * factory.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.domain.HostInformation;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.config.ConfigApiClient;
import com.lanrofen.gateway.webapi.logging.CimLoggerFactory;
import com.lanrofen.gateway.webapi.serviceclient.AnnotatedServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.DistributedRequestCollapsingServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.MapLockerConfigLoader;
import com.lanrofen.gateway.webapi.serviceclient.ServiceInvocationCacheEntryRemover;
import com.lanrofen.gateway.webapi.serviceclient.SimpleServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.SubclassServiceInvoker;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.AnnotatedServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.CircuitBreakerRegistry;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.HystrixDynamicConfigLoader;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.ServiceInvocationAdvice;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.logging.AnnotatedServiceInvocationLoggerFactory;
import com.lanrofen.gateway.webapi.serviceclient.network.SslContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.HttpClientFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.InvocationRestTemplateFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.ResponseErrorHandlerFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.RestTemplateFactory;
import com.lanrofen.gateway.webapi.serviceclient.soap.StandardInputHeaderFactory;
import com.lanrofen.gateway.webapi.serviceclient.stub.StubServiceInvocationRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.client.circuitbreaker.EnableCircuitBreaker;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
   ("com.lanrofen.gateway.webapi.rest.circuitbreaker")
@ConditionalOnWebApplication
@EnableCircuitBreaker
public class ServiceClientAutoConfiguration implements BeanFactoryAware
{
    // This is the bean name of the client declared in InfrastructureCachingAutoConfiguration, and
    // it must stay equal to that method name.
    private static final String INFRASTRUCTURE_HAZELCAST = "infrastructureHazelcastInstance";
       
    private BeanFactory beanFactory;
    
    // Spring sets the factory before the @Bean methods below run, so their lookups always find it
    // assigned.
    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException
    {
        this.beanFactory = beanFactory;
    }

    @Bean
    @ConditionalOnMissingBean(StubServiceInvocationRegistry.class)
    public StubServiceInvocationRegistry stubServiceInvocationRegistry()
    {
        return new StubServiceInvocationRegistry();
    }
    
    @Bean
    public ServiceInvocationCacheEntryRemover serviceInvocationCacheEntryRemover()
    {
        // When the client bean is absent, for example because infrastructure.hazelcast.group.name
        // is unset, the remover is built with null instead.
        if(beanFactory.containsBean(INFRASTRUCTURE_HAZELCAST))
        {
            // getBean creates the client if it does not exist yet, so building this bean can
            // trigger the cluster connection.
            HazelcastInstance hazelcast = beanFactory
               .getBean(INFRASTRUCTURE_HAZELCAST, HazelcastInstance.class);
            return new ServiceInvocationCacheEntryRemover(hazelcast);
        }
        return new ServiceInvocationCacheEntryRemover(null);
    }
    
    // The host address and name are fixed when the header factory is created.
    @Bean
    public StandardInputHeaderFactory standardInputHeaderFactory(HostInformation hostInformation)
    {
        return new StandardInputHeaderFactory(hostInformation.getAddress(), hostInformation.getName());
    }
    
    // Properties under webapi.resttemplatefactory are bound onto the factory, and refresh scope
    // rebuilds it after a refresh. IdentifiersAutoConfiguration asks for a RestTemplateFactory,
    // which this bean can supply.
    @ConfigurationProperties("webapi.resttemplatefactory")
    @RefreshScope
    @Bean
    public RestTemplateFactory webapiRestTemplateFactory
       (ObjectMapper objectMapper,
        EncryptUtils encryptUtils)
    {
        return new RestTemplateFactory(objectMapper, encryptUtils);
    }
    
    // Loads Hystrix settings from the config API under the application's base config domain;
    // refresh scope recreates the loader with current settings after a refresh.
    @RefreshScope
    @Bean
    public HystrixDynamicConfigLoader hystrixDynamicConfigLoader
       (ConfigApiClient configApiClient,
        WebApiApplicationInfo webApiApplicationInfo)
    {
        return new
           HystrixDynamicConfigLoader(configApiClient, webApiApplicationInfo.baseConfigDomain());
    }
    
    // Works like the Hystrix loader, but for map locker settings, using the same config API client
    // and base domain.
    @RefreshScope
    @Bean
    public MapLockerConfigLoader mapLockerConfigLoader
    		(ConfigApiClient configApiClient, WebApiApplicationInfo webApiApplicationInfo) 
    {
    	return new MapLockerConfigLoader(configApiClient, webApiApplicationInfo.baseConfigDomain());
    }
    
    @Bean
    public AnnotatedServiceInvoker annotatedServiceInvoker()
    {
        // Collapse requests across the cluster when the infrastructure Hazelcast instance exists
        if(this.beanFactory.containsBean(INFRASTRUCTURE_HAZELCAST))
        {
            HazelcastInstance hazelcast = beanFactory
               .getBean(INFRASTRUCTURE_HAZELCAST, HazelcastInstance.class);
            return new DistributedRequestCollapsingServiceInvoker(hazelcast);
        }
        return new SimpleServiceInvoker();
    }
    
    // Binds the same service-invocation prefix as invocationRestTemplateFactory, so one property
    // block configures both beans.
    @ConfigurationProperties("service-invocation")
    @RefreshScope
    @Bean
    public AnnotatedServiceInvocationLoggerFactory annotatedServiceInvocationLoggerFactory
       (CimLoggerFactory cimLoggerFactory)
    {
        return new AnnotatedServiceInvocationLoggerFactory(cimLoggerFactory);
    }
    
    @Bean
    public CircuitBreakerRegistry circuitBreakerRegistry()
    { 
        return new CircuitBreakerRegistry();
    }

    // Gathers the whole annotated invocation setup into a single factory; the advice below
    // receives only this factory.
    @Bean
    public AnnotatedServiceInvocationContextFactory annotatedServiceInvocationContextFactory
       (HystrixDynamicConfigLoader hystrixDynamicConfigLoader,
        MapLockerConfigLoader mapLockerConfigLoader,
        AnnotatedServiceInvoker annotatedServiceInvoker,
        AnnotatedServiceInvocationLoggerFactory annotatedServiceInvocationLoggerFactory,
        CircuitBreakerRegistry circuitBreakerRegistry,
        StubServiceInvocationRegistry stubServiceInvocationRegistry)
    {
        return new AnnotatedServiceInvocationContextFactory
           (hystrixDynamicConfigLoader, 
        	mapLockerConfigLoader,
            annotatedServiceInvoker,
            annotatedServiceInvocationLoggerFactory,
            circuitBreakerRegistry,
            stubServiceInvocationRegistry);
    }
    
    @Bean
    public ServiceInvocationAdvice serviceInvocationAdvice
       (AnnotatedServiceInvocationContextFactory annotatedServiceInvocationContextFactory) 
    {
        return new ServiceInvocationAdvice(annotatedServiceInvocationContextFactory);
    }
    
    // EncryptUtils is handed to the SSL context factory, which the HTTP client factory below
    // builds on.
    @Bean
    public SslContextFactory sslContextFactory(EncryptUtils encryptUtils) 
    {
    	return new SslContextFactory(encryptUtils);
    }
    
    @Bean
    public SubclassServiceInvoker subclassServiceInvoker()
    {
        // Collapse requests across the cluster when the infrastructure Hazelcast instance exists
        if(this.beanFactory.containsBean(INFRASTRUCTURE_HAZELCAST))
        {
            HazelcastInstance hazelcast = beanFactory
               .getBean(INFRASTRUCTURE_HAZELCAST, HazelcastInstance.class);
            return new DistributedRequestCollapsingServiceInvoker(hazelcast);
        }
        return new SimpleServiceInvoker();
    }
    
    // Unlike the annotated context factory, this one takes only the invoker, with no config
    // loaders, logger or registries.
    @Bean
    public SubclassServiceInvocationContextFactory subclassServiceInvocationContextFactory
       (SubclassServiceInvoker subclassServiceInvoker)
    {
        return new SubclassServiceInvocationContextFactory(subclassServiceInvoker);
    }
    
    @Bean
    public HttpClientFactory httpClientFactory(SslContextFactory sslContextFactory)
    {
    	return new HttpClientFactory(sslContextFactory);
    }
    
    @Bean
    public ResponseErrorHandlerFactory responseErrorHandlerFactory(ObjectMapper objectMapper)
    {
        return new ResponseErrorHandlerFactory(objectMapper);
    }
    
    // The service-invocation properties are bound onto this factory as well, and refresh scope
    // rebuilds it with the HTTP client and error handler factories after a refresh.
    @ConfigurationProperties("service-invocation")
    @RefreshScope
    @Bean
    public InvocationRestTemplateFactory invocationRestTemplateFactory
       (HttpClientFactory httpClientFactory,
        ResponseErrorHandlerFactory responseErrorHandlerFactory)
    {
        return new InvocationRestTemplateFactory(httpClientFactory, responseErrorHandlerFactory);
    }
}
