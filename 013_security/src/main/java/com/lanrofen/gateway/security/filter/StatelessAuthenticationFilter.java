package com.lanrofen.gateway.security.filter;

import com.lanrofen.gateway.security.jwt.JwtAuthenticationService;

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

/**
 * A Filter to claim a JWT from HTTP requests that places an authenticated
 * {@link Authentication} into the {@link SecurityContextHolder} for announcing
 * authentication status to Spring Security. A filter like this is needed when
 * utilizing a stateless Authentication Provider like JWT.
 */
public class StatelessAuthenticationFilter implements Filter {

	private JwtAuthenticationService jwtAuthenticationService;

	public StatelessAuthenticationFilter(JwtAuthenticationService jwtAuthenticationService) {
		this.jwtAuthenticationService = jwtAuthenticationService;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		/* do nothing */
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		// authenticate returns null when no valid token is found, so this also replaces any
		// earlier authentication on the thread with null.
		Authentication jwtAuthentication = jwtAuthenticationService.authenticate((HttpServletRequest) request);
		// Care should be taken if we ever created any threads to handle requests
		SecurityContextHolder.getContext().setAuthentication(jwtAuthentication);

		// The request always continues down the chain, even unauthenticated, leaving access
		// decisions to later filters.
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
		/* do nothing */
	}
}
