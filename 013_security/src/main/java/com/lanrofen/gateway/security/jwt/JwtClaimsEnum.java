/*
 * Names the custom JWT claim keys for roles, config domain and origin claims; getName and toString
 * both return the dotted key string.
 */
package com.lanrofen.gateway.security.jwt;

public enum JwtClaimsEnum {
	SECURITY_ROLES("security.roles"),
    CONFIG_ROLES("config.roles"),
    LEGACY_CONFIG_ROLE("legacy.config.role"),
    ORDERING_CONFIG_ROLE("ordering.config.role"),
    CONFIG_DOMAIN_CLAIM_NAME("config.domain"),
    ORIGIN_CLAIMS_CLAIM_NAME("security.oclaims");

    private final String name;

    private JwtClaimsEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
