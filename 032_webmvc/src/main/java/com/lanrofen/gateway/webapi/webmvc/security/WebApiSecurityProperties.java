/*
 * Holds the settings for Web API token security: the key that verifies incoming JWTs, the expected
 * claim settings, and the keystore for signing resource item evidence. Bean validation checks
 * these settings when they are bound.
 */
package com.lanrofen.gateway.webapi.webmvc.security;

import com.lanrofen.gateway.security.KeystoreProperties;
import com.lanrofen.gateway.security.jwt.JwtClaimsProperties;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.validation.annotation.Validated;

@Validated
public class WebApiSecurityProperties {
    /**
     * This value is required and must contain non-whitespace text, so binding fails if it is left
     * out.
     */
    @NotBlank
    private String verificationJsonWebKey;

    @NotNull
    @Valid
    @NestedConfigurationProperty
    private JwtClaimsProperties jwtClaims;

    /**
     * Unlike jwtClaims, this may be absent; its nested constraints are checked only when it is
     * set.
     */
    @Valid
    @NestedConfigurationProperty
    private KeystoreProperties riaEvidenceKeystore;

    public String getVerificationJsonWebKey() {
        return verificationJsonWebKey;
    }

    public void setVerificationJsonWebKey(String verificationJsonWebKey) {
        this.verificationJsonWebKey = verificationJsonWebKey;
    }

    public JwtClaimsProperties getJwtClaims() {
        return jwtClaims;
    }

    public void setJwtClaims(JwtClaimsProperties jwtClaims) {
        this.jwtClaims = jwtClaims;
    }

    public KeystoreProperties getRiaEvidenceKeystore() {
        return riaEvidenceKeystore;
    }

    public void setRiaEvidenceKeystore(KeystoreProperties riaEvidenceKeystore) {
        this.riaEvidenceKeystore = riaEvidenceKeystore;
    }
}
