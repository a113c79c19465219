/*
 * Maps a resource name to the authorizer that handles items of that resource. It is filled through
 * the Builder and is read-only after build.
 */
package com.lanrofen.gateway.webapi.webmvc.security;

import com.lanrofen.gateway.security.AbstractResourceItemAuthorizer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResourceItemAuthorizerRegistry {

    private final Map<String, AbstractResourceItemAuthorizer> authorizersByResource;

    private ResourceItemAuthorizerRegistry(Map<String, AbstractResourceItemAuthorizer> authorizersByResource) {
        // This wraps the builder's map rather than copying it, so a register call made after build
        // still shows up in this registry.
        this.authorizersByResource = Collections.unmodifiableMap(authorizersByResource);
    }

    public AbstractResourceItemAuthorizer getForResource(String resource) {
        // Null means no authorizer is registered for the resource; the voter denies access in that
        // case.
        return authorizersByResource.get(resource);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, AbstractResourceItemAuthorizer> authorizersByResource;

        public Builder() {
            authorizersByResource = new HashMap<>();
        }

        public Builder register(String resource, AbstractResourceItemAuthorizer authorizer) {
            // Registering the same resource twice keeps only the later authorizer.
            authorizersByResource.put(resource, authorizer);
            return this;
        }

        public ResourceItemAuthorizerRegistry build() {
            return new ResourceItemAuthorizerRegistry(authorizersByResource);
        }
    }
}
