/*
 * Builds outgoing HTTP headers for calls from this application to a router: media types,
 * transaction identity, a short-lived signed token and service-registry query terms. A factory
 * holds the application name, token factory, signing key and ObjectMapper. Each newBuilder call
 * returns an inner Builder that reads these, collects per-request settings and assembles the
 * headers in build. A failure to marshal the transaction or to sign the token is logged and leaves
 * that header null or absent, and the call still succeeds. Log entries go both to the class logger
 * and to one static deferred log, which replayLogs later sends to the class logger.
 */
package com.lanrofen.gateway.webapi.security;

import com.lanrofen.gateway.common.XHeadersEnum;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.security.jwt.JsonWebKeyException;
import com.lanrofen.gateway.security.jwt.JsonWebTokenFactory;
import com.lanrofen.gateway.security.jwt.JwtAuthentication;
import com.lanrofen.gateway.security.jwt.JwtClaimsEnum;
import com.lanrofen.gateway.webapi.DeferredLogging;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.logging.DeferredLog;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.security.core.context.SecurityContextHolder;

public class WebApiHeaderFactory implements DeferredLogging {

    private static final String CONFIG_DOMAIN_CLAIM_NAME = JwtClaimsEnum.CONFIG_DOMAIN_CLAIM_NAME.toString();
    private static final String ORIGIN_CLAIMS_CLAIM_NAME = JwtClaimsEnum.ORIGIN_CLAIMS_CLAIM_NAME.toString();

    private static final Logger LOGGER = LoggerFactory.getLogger(WebApiHeaderFactory.class);
    /**
     * Static, so entries from all factories and builders share one buffer until replayLogs runs.
     */
    private static final DeferredLog DEFERRED_LOGGER = new DeferredLog();

    private String applicationName;
    private JsonWebTokenFactory jsonWebTokenFactory;
    private PublicJsonWebKey signingJsonWebKey;
    private ObjectMapper objectMapper;

    public WebApiHeaderFactory(String applicationName,
                               JsonWebTokenFactory jsonWebTokenFactory,
                               PublicJsonWebKey signingJsonWebKey,
                               ObjectMapper objectMapper) {
        this.applicationName = applicationName;
        this.jsonWebTokenFactory = jsonWebTokenFactory;
        this.signingJsonWebKey = signingJsonWebKey;
        this.objectMapper = objectMapper;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    /**
     * Inner rather than static, so each builder reads the enclosing factory's name, key and
     * ObjectMapper; its own settings persist across repeated build calls.
     */
    public class Builder {
        /**
         * Defaults to UTF-8 JSON unless withContentType replaces it.
         */
        private MediaType contentType = MediaType.APPLICATION_JSON_UTF8;
        private List<MediaType> acceptableMediaTypes = new ArrayList<>();
        private WebApiTransaction webApiTransaction;
        private Consumer<JwtClaims> jwtClaimsAugmenter;
        private Qualifiers serviceRegistryQuery;

        public Builder withContentType(MediaType contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Appends, so repeated calls accumulate accept types in call order.
         */
        public Builder withAccept(MediaType...mediaTypes) {
            for (MediaType mediaType : mediaTypes) {
                acceptableMediaTypes.add(mediaType);
            }
            return this;
        }

        public Builder withWebApiTransaction(WebApiTransaction webApiTransaction) {
            this.webApiTransaction = webApiTransaction;
            return this;
        }

        public Builder withJwtClaimsAugmenter(Consumer<JwtClaims> jwtClaimsAugmenter) {
            this.jwtClaimsAugmenter = jwtClaimsAugmenter;
            return this;
        }

        public Builder withServiceRegistryQuery(Qualifiers serviceRegistryQuery) {
            this.serviceRegistryQuery = serviceRegistryQuery;
            return this;
        }

        /**
         * Each step adds only its own headers; the transaction, token-augmenting and registry
         * parts are skipped when their inputs are null, and a new token is signed on every build.
         */
        public HttpHeaders build() {
            HttpHeaders headers = new HttpHeaders();
            addMediaTypeHeaders(headers);
            addWebApiTransactionHeaders(headers);
            addSecurityHeaders(headers);
            addServiceRegistryQueryHeaders(headers);
            return headers;
        }

        private void addMediaTypeHeaders(HttpHeaders headers) {
            headers.setContentType(contentType);
            // With no explicit accept types, Accept mirrors Content-Type. The default is written
            // into the list itself, so a second build on the same builder keeps it even if the
            // content type has changed since.
            if (acceptableMediaTypes.isEmpty()) {
                acceptableMediaTypes.add(contentType);
            }
            headers.setAccept(acceptableMediaTypes);
        }

        private void addWebApiTransactionHeaders(HttpHeaders headers) {
            if (webApiTransaction != null) {
                headers.set(XHeadersEnum.X_CHARTER_APPLICATION_ID.getName(), webApiTransaction.getApplicationId());
                headers.set(XHeadersEnum.X_CHARTER_USER_ID.getName(), webApiTransaction.getRequestorUserId());
                // This value is null on a marshalling failure, because marshalTransactionToJson
                // logs at debug level and returns null.
                headers.set(XHeadersEnum.X_CHARTER_TRANSACTION_ID.getName(), marshalTransactionToJson());
            }
        }

        private String marshalTransactionToJson() {
            try {
                return objectMapper.writeValueAsString(webApiTransaction.getTransaction());
            } catch (JsonProcessingException e) {
                logAtDebugLevel("Unable to marshal current transaction to JSON", e);
                return null;
            }
        }

        private void addSecurityHeaders(HttpHeaders headers) {
            try {
                // On JsonWebKeyException the auth header is left out and the other headers are still
                // returned.
                headers.set("X-Charter-Auth", createApiToRouterJsonWebSignature(jwtClaimsAugmenter));
            } catch (JsonWebKeyException e) {
                logAtWarnLevel("Unable to create JSON Web Token for audience=Router from issuer=" + applicationName, e);
            }
        }

        private String createApiToRouterJsonWebSignature(Consumer<JwtClaims> jwtClaimsAugmenter) throws JsonWebKeyException {
            // Claims are created for this application toward the router with a one-minute
            // duration.
            JwtClaims jwtClaims = jsonWebTokenFactory.createJsonWebTokenClaims(applicationName, "Router", Duration.ofMinutes(1L), applicationName);
            addConfigDomainClaim(jwtClaims);
            addOriginClaims(jwtClaims);
            // The augmenter runs after the fixed claims are set, so it can read or overwrite the
            // config-domain and origin claims.
            if (jwtClaimsAugmenter != null) {
                jwtClaimsAugmenter.accept(jwtClaims);
            }
            return jsonWebTokenFactory.createJsonWebSignature(signingJsonWebKey, jwtClaims);
        }

        private void addConfigDomainClaim(JwtClaims jwtClaims) {
            // The config domain is a fixed string, the same in every token.
            jwtClaims.setStringClaim(CONFIG_DOMAIN_CLAIM_NAME, "api.corp.example");
        }

        private void addOriginClaims(JwtClaims jwtClaims) {
            // Any authentication in the current security context must be a JwtAuthentication or
            // this cast throws; with no authentication, the origin claim is left out.
            JwtAuthentication authentication = (JwtAuthentication) SecurityContextHolder.getContext().getAuthentication();
            if (authentication != null) {
                JwtClaims originClaims = getOriginClaims(authentication.getClaims());
                // Origin claims travel as one JSON string claim, which getOriginClaims on the
                // receiving side parses back.
                jwtClaims.setStringClaim(ORIGIN_CLAIMS_CLAIM_NAME, originClaims.toJson());
            }
        }

        // Forwards the original caller's claims when already present, otherwise the current claims.
        private JwtClaims getOriginClaims(JwtClaims authenticationClaims) {
            if (authenticationClaims.hasClaim(ORIGIN_CLAIMS_CLAIM_NAME)) {
                try {
                    String originClaimsText = authenticationClaims.getStringClaimValue(ORIGIN_CLAIMS_CLAIM_NAME);
                    return JwtClaims.parse(originClaimsText);
                } catch (MalformedClaimException | InvalidJwtException e) {
                    logAtDebugLevel("Unable to parse Origin Claims", e);
                    // Unparseable origin claims fall back to the current caller's claims rather
                    // than failing the token.
                    return authenticationClaims;
                }
            }
            return authenticationClaims;
        }

        private void addServiceRegistryQueryHeaders(HttpHeaders headers) {
            if (serviceRegistryQuery != null) {
                // Each query term becomes a separate value of the same header; add is used rather
                // than set, so no term overwrites another.
                for (String queryTerm : serviceRegistryQuery.getQueryTerms()) {
                    headers.add(XHeadersEnum.X_CHARTER_SERVICE_REGISTRY_QUERY.getName(), queryTerm);
                }
            }
        }

        /**
         * Each message goes both to the buffered deferred log and to the live logger.
         */
        private void logAtDebugLevel(String message, Throwable t) {
            WebApiHeaderFactory.DEFERRED_LOGGER.debug(message, t);
            WebApiHeaderFactory.LOGGER.debug(message, t);
        }

        private void logAtWarnLevel(String message, Throwable t) {
            WebApiHeaderFactory.DEFERRED_LOGGER.warn(message, t);
            WebApiHeaderFactory.LOGGER.warn(message, t);
        }
    }

    @Override
    public void replayLogs() {
        DEFERRED_LOGGER.replayTo(WebApiHeaderFactory.class);
    }

}
