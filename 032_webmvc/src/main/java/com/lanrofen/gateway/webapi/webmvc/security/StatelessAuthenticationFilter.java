/*
 * Servlet filter that authenticates every request from its JWT. It puts the result into Spring
 * Security's context before passing the request on down the chain.
 */
package com.lanrofen.gateway.webapi.webmvc.security;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class StatelessAuthenticationFilter implements Filter {

    private JwtAuthenticationService jwtAuthenticationService;

    public StatelessAuthenticationFilter(JwtAuthenticationService jwtAuthenticationService) {
        this.jwtAuthenticationService = jwtAuthenticationService;
    }

    /**
     * No setup or teardown is needed, because the service comes in through the constructor.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        Authentication jwtAuthentication = jwtAuthenticationService.authenticate((HttpServletRequest) request);
        // The context is set on every request, even when the result is null, so a thread reused
        // from an earlier request does not keep that request's authentication.
        SecurityContextHolder.getContext().setAuthentication(jwtAuthentication);
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {

    }
}
