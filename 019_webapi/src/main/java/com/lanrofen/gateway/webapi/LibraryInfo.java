/*
 * Reports fixed version strings for the gateway libraries and Hazelcast, which the library-version
 * info contributor publishes; these are literals, so they change only when this class is edited.
 */
package com.lanrofen.gateway.webapi;

/**
 * Specific version numbers for all gateway libraries
 */
public class LibraryInfo {

	public static String getGatewayWebApiSpringBootStarterVersion() {
		return "3.5.0";
	}

	public static String getGatewayWebApiServiceClientVersion() {
		return "1.7.0";
	}

	public static String getGatewayWebApiCommonVersion() {
		return "1.2.0";
	}

	public static String getGatewayCommonVersion() {
		return "3.0.0";
	}

	public static String getGatewaySecurityVersion() {
		return "2.0.0";
	}

	public static String getGatewayDataVersion() {
		return "1.3.1";
	}

	public static String getHazelcastVersion() {
		return "3.9.2";
	}

}
