/*
 * Sets up stateless servlet security for the web API. A filter placed ahead of the
 * username/password filter authenticates requests through a JWT service, then the expression voter
 * and a resource-item obligation voter decide every URL rule unanimously. Actuator health and
 * prometheus are public, a set of sensitive endpoints need ACTUATOR_WRITE, other endpoints need
 * ACTUATOR_READ, and any other request must be authenticated. Failures are written back as JSON
 * WebApiError bodies: 401 when authentication is missing and 403 when access is refused.
 */
package com.lanrofen.gateway.webapi.webmvc.autoconfigure;

import com.lanrofen.gateway.security.jwt.JsonWebTokenProcessor;
import com.lanrofen.gateway.webapi.core.exception.WebApiError;
import com.lanrofen.gateway.webapi.webmvc.security.JwtAuthenticationService;
import com.lanrofen.gateway.webapi.webmvc.security.ResourceItemAuthorizerRegistry;
import com.lanrofen.gateway.webapi.webmvc.security.ResourceItemObligationVoter;
import com.lanrofen.gateway.webapi.webmvc.security.StatelessAuthenticationFilter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jose4j.jwk.PublicJsonWebKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.autoconfigure.security.servlet.EndpointRequest;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.vote.UnanimousBased;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.security.web.access.expression.WebExpressionVoter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration(proxyBeanMethods = false)
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@EnableWebSecurity
public class SpringSecurityAutoConfiguration extends WebSecurityConfigurerAdapter {

    /**
     * These are endpoint ids, not paths; EndpointRequest resolves them against the actuator base
     * path.
     */
    private static final String[] PUBLIC_ACTUATOR_ENDPOINTS = {"health", "prometheus"};
    /**
     * Must stay below PUBLIC_ACTUATOR_ENDPOINTS because static fields initialise in order; moving
     * it up would pass null to toUris and fail class initialisation with a NullPointerException.
     */
    private static final String[] PUBLIC_ACTUATOR_URIS = toUris(PUBLIC_ACTUATOR_ENDPOINTS);
    private static final String[] SENSITIVE_ENDPOINTS = {"env", "refresh", "loggers", "heapdump"};

    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private JsonWebTokenProcessor jsonWebTokenProcessor;
    /**
     * Not required, because the signing key bean exists only when both the RIA evidence keystore
     * location and password are configured; otherwise this stays null and is handed to the
     * obligation voter as null.
     */
    @Autowired(required = false)
    private PublicJsonWebKey riaEvidenceSigningKey;
    @Autowired
    private ResourceItemAuthorizerRegistry resourceItemAuthorizerRegistry;

    /**
     * Turns endpoint ids into actuator paths and appends two fixed paths, so the result is two
     * entries longer than the input: health and prometheus give /actuator/health,
     * /actuator/prometheus, /error and /favicon.ico.
     */
    private static String[] toUris(String[] endpoints) {
        String[] uris = new String[endpoints.length + 2];
        for (int i = 0; i < endpoints.length; i++) {
            uris[i] = "/actuator/" + endpoints[i];
        }
        uris[endpoints.length] = "/error";
        uris[endpoints.length + 1] = "/favicon.ico";
        return uris;
    }

    public SpringSecurityAutoConfiguration() {
        // Passing true disables the adapter's default configuration, so only what configure sets
        // up applies; that is why anonymous access, servletApi and exception handling are switched
        // on explicitly below.
        super(true);
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {

        JwtAuthenticationService authenticationService = new JwtAuthenticationService(jsonWebTokenProcessor, PUBLIC_ACTUATOR_URIS);

        StatelessAuthenticationFilter authenticationFilter = new StatelessAuthenticationFilter(authenticationService);

        // UnanimousBased grants access only if no voter votes against, so the obligation voter can
        // refuse a request the expression rules would allow; abstaining voters are ignored unless
        // every voter abstains, which denies by default.
        List<AccessDecisionVoter<? extends Object>> decisionVoters
                = Arrays.asList(
                new WebExpressionVoter(),
                new ResourceItemObligationVoter(resourceItemAuthorizerRegistry, riaEvidenceSigningKey, objectMapper));
        AccessDecisionManager accessDecisionManager = new UnanimousBased(decisionVoters);

        // Matchers are checked in order and the first match wins, so the public endpoints must
        // precede the sensitive ones, which must precede the catch-all actuator rule. The access
        // decision manager is set on the whole registry, not only on anyRequest.
        http
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .anonymous().and()
                .servletApi().and()
                .exceptionHandling()
                .authenticationEntryPoint(new WebApiErrorAuthenticationEntryPoint(objectMapper))
                .accessDeniedHandler(new WebApiErrorAccessDeniedHandler(objectMapper)).and()
                .authorizeRequests()
                .requestMatchers(EndpointRequest.to(PUBLIC_ACTUATOR_ENDPOINTS)).permitAll()
                .requestMatchers(EndpointRequest.to(SENSITIVE_ENDPOINTS)).hasRole("ACTUATOR_WRITE")
                .requestMatchers(EndpointRequest.toAnyEndpoint()).hasRole("ACTUATOR_READ")
                .anyRequest().authenticated().accessDecisionManager(accessDecisionManager)
                .and()
                .addFilterBefore(authenticationFilter, UsernamePasswordAuthenticationFilter.class);
    }

    /**
     * Invoked for unauthenticated requests, including anonymous users refused by a rule; it
     * answers 401 with a JSON WebApiError that names the URI and carries the exception message.
     */
    private static class WebApiErrorAuthenticationEntryPoint implements AuthenticationEntryPoint {
        private static final Logger LOGGER = LoggerFactory.getLogger(WebApiErrorAuthenticationEntryPoint.class);
        private final ObjectMapper objectMapper;

        public WebApiErrorAuthenticationEntryPoint(ObjectMapper objectMapper) {
            this.objectMapper = objectMapper;
        }

        @Override
        public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException)
                throws IOException, ServletException {
            LOGGER.warn("Unauthenticated attempt to access " + request.getRequestURI());
            response.setStatus(HttpStatus.UNAUTHORIZED.value());
            response.setContentType("application/json");
            WebApiError error = new WebApiError("You must be authenticated to call " + request.getRequestURI(), authException.getMessage(), null);
            // The body is serialised straight to the servlet stream and flushed, which commits the
            // response, so later code can no longer change the status or headers.
            OutputStream out = response.getOutputStream();
            objectMapper.writeValue(out, error);
            out.flush();
        }
    }

    /**
     * Invoked when an authenticated request is refused; it writes the same JSON body shape as the
     * entry point, but with status 403.
     */
    private static class WebApiErrorAccessDeniedHandler implements AccessDeniedHandler {
        private static final Logger LOGGER = LoggerFactory.getLogger(WebApiErrorAccessDeniedHandler.class);
        private final ObjectMapper objectMapper;

        public WebApiErrorAccessDeniedHandler(ObjectMapper objectMapper) {
            this.objectMapper = objectMapper;
        }

        @Override
        public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException accessDeniedException)
                throws IOException, ServletException {
            LOGGER.warn("Unauthorized attempt to access " + request.getRequestURI());
            response.setStatus(HttpStatus.FORBIDDEN.value());
            response.setContentType("application/json");
            WebApiError error = new WebApiError("You do not have permission to call " + request.getRequestURI(), accessDeniedException.getMessage(), null);
            OutputStream out = response.getOutputStream();
            objectMapper.writeValue(out, error);
            out.flush();
        }
    }
}
