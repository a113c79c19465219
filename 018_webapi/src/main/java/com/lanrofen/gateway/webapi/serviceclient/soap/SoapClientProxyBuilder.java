package com.lanrofen.gateway.webapi.serviceclient.soap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.message.Message;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.wss4j.common.ext.WSPasswordCallback;

/**
 * <p>
 * A builder class that is used to create SOAP client proxies.
 * </p>
 * 
 *
 * @param <T>
 *            The type of object to create.
 */
class SoapClientProxyBuilder<T> {
	public static final String PASSWORD_TYPE_TEXT = "PasswordText";
	public static final String PASSWORD_TYPE_DIGEST = "PasswordDigest";
	/**
	 * Set by the first call to any of the three authentication methods. Any later call to one of
	 * them throws, so a builder carries at most one mechanism.
	 */
	private boolean authenticationMechanismSet = false;
	private final JaxWsProxyFactoryBean jaxWsProxyFactoryBean;
	private final List<Interceptor<? extends Message>> inboundInterceptors = new ArrayList<>();
	private final List<Interceptor<? extends Message>> outboundInterceptors = new ArrayList<>();
	private final Map<String, Object> properties = new HashMap<>();

	/**
	 * Create a new builder for SOAP clients via JAX-WS.
	 * 
	 * @param serviceClass
	 *            The type of class that will be proxied.
	 * @param serviceUrl
	 *            The service where the SOAP calls will be made to.
	 * @return A builder that can be used to create SOAP proxy clients.
	 */
	public static <T> SoapClientProxyBuilder<T> createJaxWsProxyBuilder(Class serviceClass, String serviceUrl) {
		final JaxWsProxyFactoryBean jaxWsProxyFactoryBean = new JaxWsProxyFactoryBean();
		jaxWsProxyFactoryBean.setServiceClass(serviceClass);
		jaxWsProxyFactoryBean.setAddress(serviceUrl);
		return new SoapClientProxyBuilder<>(jaxWsProxyFactoryBean);
	}

	/**
	 * Create a builder.
	 * 
	 * @param jaxWsProxyFactoryBean
	 *            The proxy factory that will be configured by the builder.
	 */
	public SoapClientProxyBuilder(JaxWsProxyFactoryBean jaxWsProxyFactoryBean) {
		this.jaxWsProxyFactoryBean = jaxWsProxyFactoryBean;
	}

	/**
	 * Creates the proxy client with the configured values.
	 * 
	 * @return The client.
	 */
	public T create() {
		// Interceptors and properties collected by the with* methods are applied only here.
		// Basic-auth credentials and the WSDL location were already set on the factory directly.
		jaxWsProxyFactoryBean.setInInterceptors(inboundInterceptors);
		jaxWsProxyFactoryBean.setOutInterceptors(outboundInterceptors);
		jaxWsProxyFactoryBean.setProperties(properties);
		// Unchecked cast: the factory proxies the service class given to createJaxWsProxyBuilder,
		// so T must match that class.
		return (T) jaxWsProxyFactoryBean.create();
	}

	/**
	 * Use a locally stored copy of the WSDL instead by providing the WSDL's location.
	 * 
	 * @param pathToWsdl
	 *            The WSDL's location.
	 * @return The current builder.
	 */
	public SoapClientProxyBuilder<T> withLocalWsdl(String pathToWsdl) {
		jaxWsProxyFactoryBean.setWsdlLocation(pathToWsdl);
		return this;
	}

	/**
	 * Add a logging interceptor for inbound messages.
	 * 
	 * @param interceptor
	 *            The inbound logging interceptor.
	 * @return The current builder.
	 */
	public SoapClientProxyBuilder<T> withInboundLogging(LoggingInInterceptor interceptor) {
		inboundInterceptors.add(interceptor);
		return this;
	}

	/**
	 * Add a logging interceptor for outbound messages.
	 * 
	 * @param interceptor
	 *            The outbound logging interceptor.
	 * @return The current builder.
	 */
	public SoapClientProxyBuilder<T> withOutboundLogging(LoggingOutInterceptor interceptor) {
		outboundInterceptors.add(interceptor);
		return this;
	}

	/**
	 * Use password digest for the WS-Security.
	 * 
	 * @param userId
	 *            The user's Id.
	 * @param password
	 *            The user's password.
	 * @return The current builder.
	 */
	public SoapClientProxyBuilder<T> withPasswordDigest(String userId, String password) {
		validateAuthenticationMechanismLimit();
		// The digest and plain-text tokens share one interceptor layout; only the password type
		// differs.
		outboundInterceptors.add(createPasswordOutInterceptor(userId, password, PASSWORD_TYPE_DIGEST));
		return this;
	}

	/**
	 * Use user name token authentication for the WS-Security.
	 * 
	 * @param userId
	 *            The user's Id.
	 * @param password
	 *            The user's password.
	 * @return The current builder.
	 */
	public SoapClientProxyBuilder<T> withUserNameTokenAuthentication(String userId, String password) {
		validateAuthenticationMechanismLimit();
		outboundInterceptors.add(createPasswordOutInterceptor(userId, password, PASSWORD_TYPE_TEXT));
		return this;
	}

	/**
	 * Use basic authentication for the calls.
	 * 
	 * @param userId
	 *            The user's Id.
	 * @param password
	 *            The user's password.
	 * @return The current builder.
	 */
	public SoapClientProxyBuilder<T> withBasicAuthAuthentication(String userId, String password) {
		// Basic auth is set on the factory's username and password rather than in a WS-Security
		// header, so no interceptor is added.
		validateAuthenticationMechanismLimit();
		jaxWsProxyFactoryBean.setUsername(userId);
		jaxWsProxyFactoryBean.setPassword(password);
		return this;
	}

	/**
	 * Enable MTOM.
	 * 
	 * @return The current builder.
	 */
	public SoapClientProxyBuilder<T> withMtomEnabled() {
		// A later withAdditionalProperties call with the same key replaces this value.
		properties.put("mtom-enabled", "true");
		return this;
	}

	/**
	 * Add additional properties. Note: adding duplicate properties could overwrite
	 * previously added properties.
	 * 
	 * @param additionalProperties
	 *            Additional properties for configuring the end point.
	 * @return The current builder.
	 */
	public SoapClientProxyBuilder<T> withAdditionalProperties(Map<String, Object> additionalProperties) {
		// A null map throws NullPointerException here; SoapClientProxyFactory checks for null
		// before calling.
		properties.putAll(additionalProperties);
		return this;
	}

	/**
	 * Configure the password token interceptor.
	 * 
	 * @param userId
	 *            The user's Id.
	 * @param password
	 *            The user's password.
	 * @param passwordType
	 *            Which type of password token should the interceptor use? {
	 *            {@link #PASSWORD_TYPE_DIGEST}, {@link #PASSWORD_TYPE_TEXT}
	 * @return An interceptor.
	 */
	private WSS4JOutInterceptor createPasswordOutInterceptor(final String userId, final String password, final String passwordType) {
		final Map<String, Object> outProps = new HashMap<>();
		// Every outbound message gets both a UsernameToken and a Timestamp.
		outProps.put("action", "UsernameToken Timestamp");
		outProps.put("passwordType", passwordType);
		outProps.put("user", userId);
		// WSS4J calls this handler to get the password for the configured user when it builds the
		// token.
		outProps.put("passwordCallbackRef", new CallbackHandler() {
			@Override
			public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
				// Only the first callback is read. A callback of another type fails the cast with
				// ClassCastException.
				final WSPasswordCallback pc = (WSPasswordCallback) callbacks[0];
				// Any other identifier fails the call with an IOException instead of supplying a
				// password. A null identifier throws NullPointerException.
				if (pc.getIdentifier().equals(userId)) {
					pc.setPassword(password);
				} else {
					throw new IOException("Invalid User Request. Identifier = " + pc.getIdentifier());
				}
			}
		});
		return new WSS4JOutInterceptor(outProps);
	}

	/**
	 * Adding more than one authentication mechanism will cause an exception.
	 * 
	 * @throws IllegalArgumentException
	 *             Adding more than one authentication mechanism will cause this
	 *             exception.
	 */
	private void validateAuthenticationMechanismLimit() {
		// The first call sets the flag and the second throws, whichever methods were used.
		if (authenticationMechanismSet) {
			throw new IllegalArgumentException("You can only have one authentication mechanism.");
		} else {
			authenticationMechanismSet = true;
		}
	}
}
