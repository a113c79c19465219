/*
 * Casts a Spring Security access vote for requests whose JWT carries a resource item obligation
 * claim. vote parses the claim's JSON into a ResourceItemAuthorization and looks up the authorizer
 * for its resource in the ResourceItemAuthorizerRegistry. When that authorizer allows it, vote
 * signs the same JSON with the configured key and stores the signature as a request attribute as
 * evidence. Non-JWT authentications and tokens without the claim get an abstain, which leaves the
 * decision to other voters; every failure on the obligation path is a deny.
 */
package com.lanrofen.gateway.webapi.webmvc.security;

import com.lanrofen.gateway.security.AbstractResourceItemAuthorizer;
import com.lanrofen.gateway.security.ResourceItemAuthorization;
import com.lanrofen.gateway.security.jwt.JsonWebSignatureUtils;
import com.lanrofen.gateway.security.jwt.JwtAuthentication;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collection;

import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.FilterInvocation;

public class ResourceItemObligationVoter implements AccessDecisionVoter<FilterInvocation> {

    /**
     * Request attribute name for the signed evidence. It is package-visible, so other classes in
     * this package can use the same key.
     */
    static final String EVIDENCE_ATTRIBUTE_KEY = ResourceItemAuthorization.class.getName();
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceItemObligationVoter.class);
    private final ResourceItemAuthorizerRegistry authorizerRegistry;
    private final PublicJsonWebKey riaEvidenceSigningKey;
    /**
     * Used only to parse the obligation claim into JsonResourceItemAuthorization.
     */
    private final ObjectMapper objectMapper;

    public ResourceItemObligationVoter(ResourceItemAuthorizerRegistry authorizerRegistry,
                                       PublicJsonWebKey riaEvidenceSigningKey,
                                       ObjectMapper objectMapper) {
        this.authorizerRegistry = authorizerRegistry;
        this.riaEvidenceSigningKey = riaEvidenceSigningKey;
        this.objectMapper = objectMapper;
    }

    @Override
    public int vote(Authentication authentication, FilterInvocation filterInvocation, Collection<ConfigAttribute> attributes) {
        if (!(authentication instanceof JwtAuthentication)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(
                        "Authentication token provided for request {} is not a JwtAuthentication object but a {} object",
                        filterInvocation.getRequestUrl(),
                        authentication.getClass().getName()
                );
            }
            return ACCESS_ABSTAIN;
        }
        JwtClaims claims = ((JwtAuthentication) authentication).getClaims();
        // This claim name is the only trigger: without it, this voter neither grants nor denies.
        if (claims.hasClaim("security.obligation.resourceitem")) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Resource Item Authorization Obligation is present in JWT, so attempting to fulfill");
            }
            String obligationJson = null;
            ResourceItemAuthorization obligation = null;
            try {
                obligationJson = claims.getStringClaimValue("security.obligation.resourceitem");
                // The raw JSON string is kept as well as the parsed object, because the exact
                // claim text, not a reserialised form, is what gets signed as evidence.
                obligation = objectMapper.readValue(obligationJson, JsonResourceItemAuthorization.class);
            } catch (MalformedClaimException | JsonProcessingException e) {
                LOGGER.warn("Cannot fulfill Resource Item Authorization Obligation: JWT claim is not valid JSON", e);
                return ACCESS_DENIED;
            }
            AbstractResourceItemAuthorizer authorizer = authorizerRegistry.getForResource(obligation.getResource());
            // A resource with no registered authorizer is denied rather than abstained, so an
            // obligation can never pass unchecked.
            if (authorizer == null) {
                LOGGER.warn("No ResourceItemAuthorizer has been registered for {} Resource Items: Access denied for {}", obligation.getResource(), obligation);
                return ACCESS_DENIED;
            }
            // The order of the two checks matters. Evidence is signed and stored only after the
            // authorizer grants, and a signing failure turns a grant into a deny. For example,
            // authorize returning true but signing throwing gives ACCESS_DENIED with no attribute
            // set.
            if (authorizer.authorize(obligation) && signEvidenceOfAuthorization(filterInvocation, obligationJson)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Resource Item Authorization Obligation fulfilled: Access granted for " + obligation);
                }
                return ACCESS_GRANTED;
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Resource Item Authorization Obligation fulfilled: Access denied for " + obligation);
                }
                return ACCESS_DENIED;
            }
        }
        return ACCESS_ABSTAIN;
    }

    /**
     * Catches every exception from signing or from setting the attribute and reports it as false,
     * so vote does not throw on this path.
     */
    private boolean signEvidenceOfAuthorization(FilterInvocation filterInvocation, String obligationJson) {
        try {
            String evidence = JsonWebSignatureUtils.sign(obligationJson, riaEvidenceSigningKey);
            filterInvocation.getRequest().setAttribute(EVIDENCE_ATTRIBUTE_KEY, evidence);
            return true;
        }catch (Exception e) {
            LOGGER.warn("Unable to sign Evidence that user is authorized to use Resource Item", e);
            return false;
        }
    }

    public boolean supports(ConfigAttribute attribute) {
        return false;
    }

    /**
     * Limits this voter to web filter invocations, matching its generic type.
     */
    public boolean supports(Class<?> clazz) {
        return FilterInvocation.class.isAssignableFrom(clazz);
    }

    /**
     * Gives Jackson a constructor bound to the four JSON property names, so the obligation claim
     * can be read into the ResourceItemAuthorization base type.
     */
    private static class JsonResourceItemAuthorization extends ResourceItemAuthorization {
        @JsonCreator
        public JsonResourceItemAuthorization(@JsonProperty("userId") String userId,
                                             @JsonProperty("resource") String resource,
                                             @JsonProperty("resourceItemId") String resourceItemId,
                                             @JsonProperty("expiresAtEpochMillis") Long expiresAtEpochMillis) {
            super(userId, resource, resourceItemId, expiresAtEpochMillis);
        }
    }
}
