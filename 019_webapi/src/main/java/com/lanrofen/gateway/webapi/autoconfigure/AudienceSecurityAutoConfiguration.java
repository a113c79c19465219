package com.lanrofen.gateway.webapi.autoconfigure;

import com.lanrofen.gateway.security.RsaKeyTool;
import com.lanrofen.gateway.security.filter.StatelessAuthenticationFilter;
import com.lanrofen.gateway.security.jwt.JsonWebKeyException;
import com.lanrofen.gateway.security.jwt.JsonWebKeyRegistry;
import com.lanrofen.gateway.security.jwt.JsonWebTokenProcessor;
import com.lanrofen.gateway.security.jwt.JwtAuthenticationService;
import com.lanrofen.gateway.security.jwt.JwtClaimsProperties;
import com.lanrofen.gateway.security.jwt.StaticRouterPemEncodedKeyRetriever;
import com.lanrofen.gateway.security.jwt.VerifyingRsaJsonWebKeyRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Security Configuration for APIs that are consumed by All Audiences.
 */
@Configuration
@ConditionalOnWebApplication
@EnableWebSecurity
public class AudienceSecurityAutoConfiguration extends WebSecurityConfigurerAdapter {

	/**
	 * These URIs are both permitted and passed to the JWT authentication service, so they are
	 * reachable without a token.
	 */
	private static final String[] PUBLIC_ACTUATOR_URIS = new String[] {
			"/actuator/health", "/actuator/info", "/actuator/hystrix.stream", "/turbine.stream"
	};

	/**
	 * These require the ROLE_ACTUATOR authority. Matchers are checked in order with the first
	 * match winning, so a URI also listed as public stays public.
	 */
	private static final String[] SECURE_ACTUATOR_URIS = new String[] {
			"/actuator/env/**", "/actuator/metrics/**", "/actuator/httptrace", "/actuator/jolokia/**",
			"/actuator/logfile", "/actuator/refresh", "/actuator/bus-refresh"
	};

	/**
	 * There is no default, so startup fails when key.public.router is not set.
	 */
	@Value("${key.public.router}")
	private String routerPemEncodedPublicKey;

	/**
	 * Defaults to 600 minutes (10 hours) when the property is absent.
	 */
	@Value("${security.jwt.claims.expirationInMinutes.maximum:600}")
	private Integer maximumClaimsExpirationInMinutes;

	/**
	 * Comma-separated URIs that are never authenticated; none when the property is absent.
	 */
	@Value("${security.ignored:}")
	private String[] ignoredUris;

	/**
	 * Injects the registry bean declared below in this same class.
	 */
	@Autowired
	@Qualifier("verifyingJsonWebKeyRegistry")
	private JsonWebKeyRegistry verifyingJsonWebKeyRegistry;

	/**
	 * Verifying {@code JsonWebKeyRegistry} bean we can use to validate
	 * {@code jwt} signature in a request header property.
	 *
	 * <p>Only the router public key required for verification is passed in.
	 *
	 * @return Verifying {@code JsonWebKeyRegistry} for the router public key
	 */
	@Bean(name = "verifyingJsonWebKeyRegistry")
	public JsonWebKeyRegistry verifyingJsonWebKeyRegistry() throws JsonWebKeyException {
		return VerifyingRsaJsonWebKeyRegistry.builder().withRsaKeyTool(new RsaKeyTool())
				.withPublicKeyRetriever(new StaticRouterPemEncodedKeyRetriever(this.routerPemEncodedPublicKey))
				.register(JsonWebTokenProcessor.ROUTER_ISSUER).build();
	}

	/**
	 * Initialize application security with the default configuration disabled.
	 */
	public AudienceSecurityAutoConfiguration() {
		// Passing true disables the adapter's default configuration, so only what configure() sets
		// up is applied.
		super(true);
	}

	@Override
	protected void configure(HttpSecurity http) throws Exception {

		// get the list of URIs that will never be authenticated
		String[] publicUris = buildPublicUrisFromIgnoredAndPublicActuatorUris();

		// get the JSON web token processor
		JwtClaimsProperties jwtClaimsProperties = new JwtClaimsProperties();
		jwtClaimsProperties.setMaximumExpiration(Duration.ofMinutes(this.maximumClaimsExpirationInMinutes));
		JsonWebTokenProcessor jsonWebTokenProcessor = new JsonWebTokenProcessor(
				this.verifyingJsonWebKeyRegistry, jwtClaimsProperties);

		// build the instance of the stateless authentication filter
		// which will not create a session
		JwtAuthenticationService authenticationService = new JwtAuthenticationService(jsonWebTokenProcessor,
				PUBLIC_ACTUATOR_URIS);
		// Added before UsernamePasswordAuthenticationFilter so the token-based authentication
		// exists before authorization rules are evaluated.
		StatelessAuthenticationFilter authenticationFilter =
				new StatelessAuthenticationFilter(authenticationService);

		// configure HTTP security
		http.sessionManagement()
				.sessionCreationPolicy(SessionCreationPolicy.STATELESS)
				.and()
				.exceptionHandling()
				// Without a token the request is unauthenticated: 401, not the default entry point's 403.
				.authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED))
				.and()
				.anonymous()
				.and()
				.servletApi()
				.and()
				.authorizeRequests().antMatchers(publicUris).permitAll()
				.antMatchers(SECURE_ACTUATOR_URIS).hasAuthority("ROLE_ACTUATOR").anyRequest().authenticated()
				.and()
				.addFilterBefore(authenticationFilter, UsernamePasswordAuthenticationFilter.class);
	}

	/* Private Methods */

	private String[] buildPublicUrisFromIgnoredAndPublicActuatorUris() {
		// Copies the ignored URIs so adding actuator URIs never changes them. No ignored URIs yield
		// just the public actuator URIs.
		List<String> publicUris = new ArrayList<>(Arrays.asList(this.ignoredUris));
		for (String uri : PUBLIC_ACTUATOR_URIS) {
			publicUris.add(uri);
		}

		return publicUris.toArray(new String[0]);
	}

}
