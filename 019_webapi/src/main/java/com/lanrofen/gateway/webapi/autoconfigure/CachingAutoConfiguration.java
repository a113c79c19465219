/*
 * Enables Spring caching and supplies its error handler and cache resolver. The resolver looks up
 * the two Hazelcast client beans by name in the bean factory and passes null for any that is not
 * defined. It hands both to GatewayCacheResolver. It relies on setBeanFactory having run first,
 * which Spring does for BeanFactoryAware beans.
 */
package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.webapi.caching.GatewayCacheResolver;
import com.lanrofen.gateway.webapi.caching.SilentCacheErrorHandler;
import com.hazelcast.core.HazelcastInstance;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.interceptor.CacheErrorHandler;
import org.springframework.cache.interceptor.CacheResolver;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring Boot AutoConfiguration class for all caching-related configuration
 */
@Configuration
@EnableCaching
public class CachingAutoConfiguration extends CachingConfigurerSupport implements BeanFactoryAware {

	private static final String INFRASTRUCTURE_HAZELCAST = "infrastructureHazelcastInstance";
	private static final String APPLICATION_HAZELCAST = "applicationHazelcastInstance";

	/**
	 * Set by the container through setBeanFactory; cacheResolver dereferences it, so calling
	 * cacheResolver before injection would fail.
	 */
	private BeanFactory beanFactory;

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	@Bean
	@Override
	public CacheErrorHandler errorHandler() {
		// just use a silent cache error handler to suppress cache client exceptions.
		// this way a single client error only affects that Cache entry and does not
		// impact other entries.
		return new SilentCacheErrorHandler();
	}

	@Override
	public CacheResolver cacheResolver() {
		// Resolve Gateway Caches
		HazelcastInstance infrastructureHazelcastInstance = null;

		// Checking first avoids the exception getBean throws for an undefined name, so a missing
		// client becomes null instead.
		if (this.beanFactory.containsBean(INFRASTRUCTURE_HAZELCAST)) {
			infrastructureHazelcastInstance =
					this.beanFactory.getBean(INFRASTRUCTURE_HAZELCAST, HazelcastInstance.class);
		}

		HazelcastInstance applicationHazelcastInstance = null;

		// The application client bean exists only when application.hazelcast.group.name is set and
		// a datagrid client configurer bean is present.
		if (this.beanFactory.containsBean(APPLICATION_HAZELCAST)) {
			applicationHazelcastInstance =
					this.beanFactory.getBean(APPLICATION_HAZELCAST, HazelcastInstance.class);
		}

		return new GatewayCacheResolver(infrastructureHazelcastInstance, applicationHazelcastInstance);
	}

}
