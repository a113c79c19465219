package com.lanrofen.gateway.webapi.serviceclient.soap;

import com.lanrofen.gateway.webapi.config.serviceinvocation.ServiceEndpoint;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory that creates client proxies for different kinds of SOAP services.
 */
@Deprecated
public class SoapClientProxyFactory {
	private static final Logger LOGGER =
            LoggerFactory.getLogger(SoapClientProxyFactory.class);

	/**
	 * Static methods only; no instances.
	 */
	private SoapClientProxyFactory() {
	}

	/**
	 * Create a client-side proxy with the provided configurations.
	 * 
	 * @param endpointClass
	 *            The class name for the proxy interface.
	 * @param serviceEndpoint
	 *            The endpoint information.
	 * @param authType
	 *            The authentication type. If no value is provided then
	 *            authentication will be ignored.
	 * @param additionalProperties
	 *            Optional additional properties needed when creating the client
	 *            proxy.
	 * @return The created proxy.
	 */
	public static <T> T create(Class<T> endpointClass, ServiceEndpoint serviceEndpoint, SoapClientAuthTypes authType,
			Map<String, Object> additionalProperties) {
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting up SOAP Client Proxy Builder for {}", endpointClass);
        }
		
		// serviceEndpoint must be non-null; its URL becomes the proxy's address.
		SoapClientProxyBuilder<T> builder = SoapClientProxyBuilder.createJaxWsProxyBuilder(endpointClass, serviceEndpoint.getUrl());
		
		// Comparing from the constant lets a null authType fall through with no authentication, as
		// does any type not listed.
		if (SoapClientAuthTypes.USER_NAME_TOKEN.equals(authType)) {
			builder = builder.withUserNameTokenAuthentication(serviceEndpoint.getUsername(), serviceEndpoint.getPassword());
		} else if (SoapClientAuthTypes.BASIC_AUTH.equals(authType)) {
			builder = builder.withBasicAuthAuthentication(serviceEndpoint.getUsername(), serviceEndpoint.getPassword());
		} else if (SoapClientAuthTypes.PASSWORD_DIGEST.equals(authType)) {
			builder = builder.withPasswordDigest(serviceEndpoint.getUsername(), serviceEndpoint.getPassword());
		}

		// Skipped when null, because the builder's putAll would throw.
		if (additionalProperties != null) {
			builder.withAdditionalProperties(additionalProperties);
		}

		final T proxy = builder.create();
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Finished creating SOAP Client Proxy for {}", endpointClass);
        }
		return proxy;
	}
}
