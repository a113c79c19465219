/*
 * Maps each constant to an HTTP header name. HttpUtils uses getName to read the forwarded host,
 * protocol and port headers and the Accept header.
 */
package com.lanrofen.gateway.common;

public enum XHeadersEnum {
	

	/* Used for various hints about the connection forwarded by a proxy
	 */
	X_FORWARDED_PROTO("X-Forwarded-Proto"),
	X_FORWARDED_HOST("X-Forwarded-Host"),
	X_FORWARDED_PREFIX("X-Forwarded-Prefix"),
	X_FORWARDED_PORT("X-Forwarded-Port"),
	X_CHARTER_ORDERING_ROLE("X-Charter-Role-Ordering"),
	X_CHARTER_CONFIG_ROLE("X-Charter-Role-Config"),
	X_CHARTER_ROLES("X-Charter-Roles"),
	X_CHARTER_APPLICATION_ID("X-Charter-Application-ID"),
	X_CHARTER_TRANSACTION_ID("X-Charter-Transaction-ID"),
	X_CHARTER_USER_ID("X-Charter-Requestor-UserID"),
	X_CHARTER_SERVICE_REGISTRY_QUERY("X-Charter-Service-Registry-Query"),
	X_CHARTER_SERVICE_STUBS("X-Charter-Service-Stubs"),

	X_XSRF_TOKEN("X-XSRF-Token"),
	WWW_AUTHENTICATE("WWW-Authenticate"),
	ACCEPT("Accept"),
	;
	
	private final String name;

	private XHeadersEnum(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	 
	@Override
	public String toString() {
	   // Returns the header name rather than the constant name, so string concatenation or
	   // formatting yields "Accept" and not "ACCEPT". valueOf still expects the constant name.
	   return this.name;
	}
}
