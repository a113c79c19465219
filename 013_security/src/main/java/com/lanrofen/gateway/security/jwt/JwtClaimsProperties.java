package com.lanrofen.gateway.security.jwt;

import java.time.Duration;

import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * These properties configure the created and/or verified JWT Claims.
 */
@Validated
public class JwtClaimsProperties {

    /**
     * A limit on the maximum amount of time a JWT can be valid for between its
     * Expiration Time (exp) and Issued At (iat) claims.
     */
    @NotNull
    private Duration maximumExpiration = Duration.ofHours(12L);

    /**
     * Has the same 12-hour default as maximumExpiration. This class does not keep expiration at or
     * below that maximum.
     */
    @NotNull
    private Duration expiration = Duration.ofHours(12L);

    public Duration getMaximumExpiration() {
        return maximumExpiration;
    }
    public void setMaximumExpiration(Duration maximumExpiration) {
        this.maximumExpiration = maximumExpiration;
    }

    public Duration getExpiration() {
        return expiration;
    }

    public void setExpiration(Duration expiration) {
        this.expiration = expiration;
    }
}
