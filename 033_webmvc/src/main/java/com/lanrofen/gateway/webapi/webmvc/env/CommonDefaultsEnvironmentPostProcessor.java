/*
 * Adds a block of default settings to a Spring Boot environment, but only when info.version is
 * set. The settings cover Consul discovery, the embedded Tomcat, security claims, Jackson,
 * actuator endpoints and metrics, and the log file name. postProcessEnvironment fills one
 * Properties object through the helper methods and then attaches it as the lowest-priority
 * property source, so any value set elsewhere in the environment overrides these. The Consul and
 * logging helpers read spring.application.name and info.version to build names that are unique to
 * each instance.
 */
package com.lanrofen.gateway.webapi.webmvc.env;

import java.util.Properties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.actuate.autoconfigure.metrics.cache.CacheMetricsAutoConfiguration;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;

/**
 * {@link EnvironmentPostProcessor} implementation that allows common properties to be pre-configured
 * for all Spring Boot applications.
 */
public class CommonDefaultsEnvironmentPostProcessor implements EnvironmentPostProcessor {

	/**
	 * Environment keys that are read, not written; SERVICE_ID and IMPLEMENTATION_VERSION feed the
	 * instance id and the log file name.
	 */
	private static final String SERVICE_ID = "spring.application.name";
	private static final String IMPLEMENTATION_VERSION = "info.version";
	private static final String FRAMEWORK_VERSION = "info.framework.version";

	@Override
	public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
		// Only apply the defaults when an implementation version is present
		if (!environment.containsProperty(IMPLEMENTATION_VERSION)) return;

		// Each helper writes its own keys, so the order of the calls below does not change the
		// result.
		Properties properties = new Properties();
		addConsulDiscoveryProperties(environment, properties);
		addServletContainerProperties(properties);
		addSecurityProperties(properties);
		addJacksonProperties(properties);
		addManagementProperties(properties);
		addLoggingProperties(environment, properties);
		// addLast puts this source after all others, so application files, system properties and
		// arguments still win for any key set here.
		environment.getPropertySources().addLast(new PropertiesPropertySource("Common Defaults", properties));
	}

	private void addConsulDiscoveryProperties(ConfigurableEnvironment environment, Properties properties) {
		String implementationVersion = environment.getProperty(IMPLEMENTATION_VERSION);
		// The ${PID:${random.value}} placeholder is left for Spring to resolve later, using the
		// process id if known and a random value otherwise; for example, name orders and version
		// 1.2 give orders:1.2:4711.
		properties.setProperty("spring.cloud.consul.discovery.instance-id",
				environment.getProperty(SERVICE_ID) + ":" + implementationVersion + ":${PID:${random.value}}");

		String versionTag = "version=" + implementationVersion;
		properties.setProperty("spring.cloud.consul.discovery.metadata.version", implementationVersion);
		String platformTag = "platform=spring";
		String frameworkTag = "framework=" + environment.getProperty(FRAMEWORK_VERSION);
		properties.setProperty("spring.cloud.consul.discovery.metadata.platform", "spring");
		// The tags form one comma-separated list, such as
		// version=1.2,platform=spring,framework=5.3.
		properties.setProperty("spring.cloud.consul.discovery.tags", versionTag + "," + platformTag + "," + frameworkTag);

		// The service is removed from consul after its health check has been critical for this long
		properties.setProperty("spring.cloud.consul.discovery.health-check-critical-timeout", "15m");

		properties.setProperty("spring.cloud.consul.discovery.heartbeat.enabled", "true");

		properties.setProperty("spring.cloud.consul.discovery.prefer-agent-address", "true");
	}

	private void addServletContainerProperties(Properties properties) {
		// Port 0 makes the embedded container pick a free port at startup, which lets several
		// instances run on one host.
		properties.setProperty("server.port", "0");
		properties.setProperty("server.max-http-header-size", "32KB");
		properties.setProperty("server.tomcat.uri-encoding", "UTF-8");
		properties.setProperty("server.tomcat.mbeanregistry.enabled", "true");
		// Lets in-flight requests finish before shutting down
		properties.setProperty("server.shutdown", "graceful");
	}

	private void addSecurityProperties(Properties properties) {
		properties.setProperty("security.1.jwt-claims.maximum-expiration", "10m");
		properties.setProperty("security.1.jwt-claims.cache.enabled", "false");
	}

	private void addJacksonProperties(Properties properties) {
		properties.setProperty("spring.jackson.deserialization.adjust-dates-to-context-time-zone", "false");
	}

	private void addManagementProperties(Properties properties) {
		// Expose all actuator endpoints over the web
		properties.setProperty("management.endpoints.web.exposure.include", "*");
		// With when-authorized, health details are shown only to callers who hold the
		// ACTUATOR_WRITE role.
		properties.setProperty("management.endpoint.health.roles", "ACTUATOR_WRITE");
		properties.setProperty("management.endpoint.health.show-details", "when-authorized");
		// Expose java runtime environment details to actuator
		properties.setProperty("management.info.java.enabled", "true");
		// Include info.* environment properties in /actuator/info
		properties.setProperty("management.info.env.enabled", "true");
		// Enable this endpoint to receive remote property changes
		properties.setProperty("management.endpoint.env.post.enabled", "true");

		properties.setProperty("management.metrics.distribution.percentiles-histogram.hystrix", "true");
		properties.setProperty("management.metrics.distribution.percentiles-histogram.resilience4j", "true");
		properties.setProperty("management.metrics.distribution.percentiles-histogram.http.server.requests", "true");

		// Turns off Spring Boot's cache metrics auto-configuration for every application that
		// receives these defaults.
		properties.setProperty("spring.autoconfigure.exclude", CacheMetricsAutoConfiguration.class.getName());
	}

	private void addLoggingProperties(ConfigurableEnvironment environment, Properties properties) {
		// Uses the same PID placeholder as the instance id, so name orders and version 1.2 give
		// logs/orders-v1.2-p4711.log.
		String fileName = environment.getProperty(SERVICE_ID) + "-v" + environment.getProperty(IMPLEMENTATION_VERSION) + "-p${PID:${random.value}}.log";
		properties.setProperty("logging.file.name", "logs/" + fileName);
	}
}
