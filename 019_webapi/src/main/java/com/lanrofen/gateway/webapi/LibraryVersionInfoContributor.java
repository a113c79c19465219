/*
 * Adds a libraryVersions entry to the actuator info endpoint that maps each library name to its
 * version. Spring Boot's version comes from the running framework, and the rest come from
 * LibraryInfo.
 */
package com.lanrofen.gateway.webapi;

import java.util.Map;
import java.util.TreeMap;

import org.springframework.boot.SpringBootVersion;
import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;

/**
 * This information contributor allows us to contribute to Spring Actuator /info end point.
 */
public class LibraryVersionInfoContributor implements InfoContributor {

	@Override
	public void contribute(Info.Builder builder) {
		// TreeMap keeps the keys sorted, so the libraries are listed alphabetically whatever order
		// they are put in.
		Map<String, String> versions = new TreeMap<>();

		versions.put("spring-boot", SpringBootVersion.getVersion());

		versions.put("gateway-webapi-spring-boot-starter", LibraryInfo.getGatewayWebApiSpringBootStarterVersion());
		versions.put("gateway-webapi-serviceclient", LibraryInfo.getGatewayWebApiServiceClientVersion());
		versions.put("gateway-webapi-common", LibraryInfo.getGatewayWebApiCommonVersion());

		versions.put("gateway-common", LibraryInfo.getGatewayCommonVersion());
		versions.put("gateway-security", LibraryInfo.getGatewaySecurityVersion());
		versions.put("gateway-data", LibraryInfo.getGatewayDataVersion());

		versions.put("hazelcast", LibraryInfo.getHazelcastVersion());

		// Placing the whole map under one detail key makes it appear as a single nested object in
		// the info response.
		builder.withDetail("libraryVersions", versions);
	}

}
