/*
 * Wraps verified token claims as a Spring Security Authentication, with the subject as both
 * principal and name and the roles claim as granted authorities. Roles are read once in the
 * constructor. When the top-level roles list is empty, they come from a nested claims JSON carried
 * as a string under security.oclaims. The object starts unauthenticated and holds no credentials
 * or details.
 */
package com.lanrofen.gateway.security.jwt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class JwtAuthentication implements Authentication {

    // Authorities
    public static final String ACTUATOR_READ_ROLE = "ACTUATOR_READ";
    /**
     * Authorities carry the ROLE_ prefix that Spring Security's role checks add to a role name,
     * e.g. ROLE_ACTUATOR_READ.
     */
    public static final String ACTUATOR_READ_AUTHORITY = "ROLE_" + ACTUATOR_READ_ROLE;
    public static final String ACTUATOR_WRITE_ROLE = "ACTUATOR_WRITE";
    public static final String ACTUATOR_WRITE_AUTHORITY = "ROLE_" + ACTUATOR_WRITE_ROLE;

    // Claim Names
    public static final String SECURITY_ROLES_CLAIM_NAME = "roles";
    public static final String ORIGIN_CLAIMS_CLAIM_NAME = "security.oclaims";
    public static final String RIA_OBLIGATION_CLAIM_NAME = "security.obligation.resourceitem";

    private final JwtClaims claims;
    private final Collection<SimpleGrantedAuthority> authorities = new ArrayList<>();
    private final String userId;
    private boolean isAuthenticated = false;

    public JwtAuthentication(JwtClaims claims) throws MalformedClaimException, InvalidJwtException {

        this.claims = claims;
        userId = claims.getSubject();

        List<String> securityRoles = extractSecurityRoles(claims);
        for (String role : securityRoles) {
            // Each role string becomes an authority exactly as written; no ROLE_ prefix is added
            // here.
            authorities.add(new SimpleGrantedAuthority(role));
        }

    }

    private List<String> extractSecurityRoles(JwtClaims claims) throws MalformedClaimException, InvalidJwtException {

        // A non-empty top-level roles list wins; the nested claims are consulted only when it is
        // empty.
        List<String> securityRoles = claims.getStringListClaimValue(SECURITY_ROLES_CLAIM_NAME);
        if (securityRoles.isEmpty()) {
            String originClaimsText = claims.getStringClaimValue(ORIGIN_CLAIMS_CLAIM_NAME);
            if (originClaimsText != null) {
                // The nested value is parsed as its own claims set and its roles list replaces the
                // empty one; a parse failure propagates as InvalidJwtException out of the
                // constructor.
                JwtClaims originClaims = JwtClaims.parse(originClaimsText);
                securityRoles = originClaims.getStringListClaimValue(SECURITY_ROLES_CLAIM_NAME);
            }
        }

        return securityRoles;

    }

    public JwtClaims getClaims() {
        return claims;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return authorities;
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getDetails() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return userId;
    }

    @Override
    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    @Override
    public void setAuthenticated(boolean authenticated) throws IllegalArgumentException {
        // Only a flag; nothing in this class sets it, so it stays false until a caller does.
        isAuthenticated = authenticated;
    }

    @Override
    public String getName() {
        return userId;
    }
}
