/*
 * Holds the settings shared by REST and SOAP service calls: the endpoint, concurrent request
 * handling, certificate strategy, circuit breaker, HTTP timeouts and owner. The fields are laid
 * out for Spring Boot property binding. Nested objects start as empty instances so their own
 * properties can bind into them in place. The validation annotations reject the object when a
 * required value is absent, once a @Validated subclass is checked.
 */
package com.lanrofen.gateway.webapi.config.serviceinvocation;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.NestedConfigurationProperty;

@SuppressWarnings("WeakerAccess")
public class BaseServiceInvocation {

    @NotNull
    @Valid
    @NestedConfigurationProperty
    private ServiceEndpoint endpoint = new ServiceEndpoint();

    /**
     * No default, so validation fails unless a strategy is configured.
     */
    @NotNull
    private ConcurrentRequestStrategy concurrentRequestStrategy;

    @NotNull
    private Boolean payloadSensitive;

    /**
     * Required, with no default.
     */
    @NotNull
    private CertificateAuthenticationStrategy certificateAuthenticationStrategy;

    /**
     * Both cache TTLs default to 10 when they are not configured.
     */
    @NotNull
    private Long concurrentRequestErrorCacheTtl = 10L;

    @NotNull
    private Long concurrentRequestSuccessCacheTtl = 10L;

    @NotNull
    @Valid
    @NestedConfigurationProperty
    private CircuitBreaker circuitBreaker = new CircuitBreaker();

    /**
     * Created up front and validated in depth, like the circuit breaker.
     */
    @NotNull
    @Valid
    @NestedConfigurationProperty
    private HttpTimeouts httpTimeouts = new HttpTimeouts();

    /**
     * Created up front so nested owner properties have an instance to bind into.
     */
    @NotNull
    @Valid
    @NestedConfigurationProperty
    private Owner owner = new Owner();

    public ServiceEndpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(ServiceEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    public ConcurrentRequestStrategy getConcurrentRequestStrategy() {
        return concurrentRequestStrategy;
    }

    public void setConcurrentRequestStrategy(ConcurrentRequestStrategy concurrentRequestStrategy) {
        this.concurrentRequestStrategy = concurrentRequestStrategy;
    }

    public Boolean getPayloadSensitive() {
        return payloadSensitive;
    }

    public void setPayloadSensitive(Boolean payloadSensitive) {
        this.payloadSensitive = payloadSensitive;
    }

    public CertificateAuthenticationStrategy getCertificateAuthenticationStrategy() {
        return certificateAuthenticationStrategy;
    }

    public void setCertificateAuthenticationStrategy(CertificateAuthenticationStrategy certificateAuthenticationStrategy) {
        this.certificateAuthenticationStrategy = certificateAuthenticationStrategy;
    }

    public CircuitBreaker getCircuitBreaker() {
        return circuitBreaker;
    }

    public void setCircuitBreaker(CircuitBreaker circuitBreaker) {
        this.circuitBreaker = circuitBreaker;
    }

    public HttpTimeouts getHttpTimeouts() {
        return httpTimeouts;
    }

    public void setHttpTimeouts(HttpTimeouts httpTimeouts) {
        this.httpTimeouts = httpTimeouts;
    }

    /**
     * The field can never be null here: it starts at 10 and the setter takes a primitive long, so
     * unboxing does not throw.
     */
    public long getConcurrentRequestErrorCacheTtl() {
        return concurrentRequestErrorCacheTtl;
    }

    public void setConcurrentRequestErrorCacheTtl(long concurrentRequestErrorCacheTtl) {
        this.concurrentRequestErrorCacheTtl = concurrentRequestErrorCacheTtl;
    }

    public long getConcurrentRequestSuccessCacheTtl() {
        return concurrentRequestSuccessCacheTtl;
    }

    public void setConcurrentRequestSuccessCacheTtl(long concurrentRequestSuccessCacheTtl) {
        this.concurrentRequestSuccessCacheTtl = concurrentRequestSuccessCacheTtl;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }
}
