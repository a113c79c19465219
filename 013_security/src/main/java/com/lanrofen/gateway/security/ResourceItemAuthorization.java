/*
 * Carries, in final fields, which user may use which item of which resource, with an optional
 * expiry; it holds data only, and an AbstractResourceItemAuthorizer judges it.
 */
package com.lanrofen.gateway.security;

/**
 * An obligation to check that a user may use one item of a resource, until the given expiry.
 */
public class ResourceItemAuthorization {

	private final String userId;
	private final String resource;
	private final String resourceItemId;
	/**
	 * Boxed, so it may be null; nothing here compares it with the current time.
	 */
	private final Long expiresAtEpochMillis;

	public ResourceItemAuthorization(String userId, String resource, String resourceItemId,
			Long expiresAtEpochMillis) {
		this.userId = userId;
		this.resource = resource;
		this.resourceItemId = resourceItemId;
		this.expiresAtEpochMillis = expiresAtEpochMillis;
	}

	public String getUserId() {
		return userId;
	}

	public String getResource() {
		return resource;
	}

	public String getResourceItemId() {
		return resourceItemId;
	}

	public Long getExpiresAtEpochMillis() {
		return expiresAtEpochMillis;
	}

	@Override
	public String toString() {
		// Shows all four fields, with null ones printed as null.
		return "ResourceItemAuthorization [userId=" + userId + ", resource=" + resource + ", resourceItemId="
				+ resourceItemId + ", expiresAtEpochMillis=" + expiresAtEpochMillis + "]";
	}
}
