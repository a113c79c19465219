package com.lanrofen.gateway.security;

/**
 * Decides whether a {@link ResourceItemAuthorization} is granted for one kind of resource.
 */
public abstract class AbstractResourceItemAuthorizer {

	public abstract boolean authorize(ResourceItemAuthorization resourceItemAuthorization);

}
