/*
 * Registers a RouterHeadersFactory bean built from the context's ObjectMapper and ResourceLoader,
 * so tests can inject it to build signed gateway headers.
 */
package com.lanrofen.gateway.webapi.test.autoconfigure;

import com.lanrofen.gateway.webapi.test.RouterHeadersFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ResourceLoader;

/**
 * Extension of Spring Boot auto-configuration: create a Spring Boot managed bean
 * of <code>RouterHeadersFactory</code> type.
 */
@Configuration(proxyBeanMethods = false)
public class WebApiTestsAutoConfiguration {
	
	/**
	 * ConditionalOnMissingBean lets a test context supply its own RouterHeadersFactory, in which
	 * case this one is not created.
	 */
	@Bean
	@ConditionalOnMissingBean
	public RouterHeadersFactory routerHeadersFactory(ObjectMapper objectMapper, ResourceLoader resourceLoader) {
		return new RouterHeadersFactory(objectMapper, resourceLoader);
	}

}
