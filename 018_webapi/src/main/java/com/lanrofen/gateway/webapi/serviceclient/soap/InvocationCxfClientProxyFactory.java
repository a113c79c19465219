/*
 * Builds a JAX-WS proxy for one port type interface from a SoapServiceInvocation, which supplies
 * the endpoint, both authentication strategies and the timeouts for each call. Endpoint
 * credentials are decrypted with the ConfigValueDecryptor before they are handed to the
 * SoapClientProxyBuilder. The proxy is then created, and its HTTPConduit receives the timeouts
 * plus, for two certificate strategies, a TLS socket factory from the injected SslContextFactory.
 * Unlike CxfClientProxyFactory, a strategy value outside the listed cases raises
 * ConfigurationException instead of being skipped.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import com.lanrofen.gateway.webapi.config.ConfigValueDecryptor;
import com.lanrofen.gateway.webapi.config.serviceinvocation.ServiceEndpoint;
import com.lanrofen.gateway.webapi.config.serviceinvocation.SoapServiceInvocation;
import com.lanrofen.gateway.webapi.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.serviceclient.network.SslContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.network.TrustCharterEnterpriseRootIssuedStrategy;

import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.ssl.TrustStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvocationCxfClientProxyFactory<P> {
    private static final Logger LOGGER = LoggerFactory.getLogger(InvocationCxfClientProxyFactory.class);

    /**
     * The class used to create the proxy, also named in log messages.
     */
    private Class<P> portTypeInterface;
    private ConfigValueDecryptor configValueDecryptor;

    private SslContextFactory sslContextFactory;

    public InvocationCxfClientProxyFactory(final Class<P> portTypeInterface, final ConfigValueDecryptor configValueDecryptor,
            final SslContextFactory sslContextFactory) {
        this.portTypeInterface = portTypeInterface;
        this.configValueDecryptor = configValueDecryptor;
        // A SslContextFactory supplied by the caller, used only for the two custom trust
        // strategies.
        this.sslContextFactory = sslContextFactory;
    }

    /**
     * Constructs a proxy for the specified port type. The types of authentication
     * employed is also configurable in this method.
     * 
     * @param configuration the service invocation configuration, including the endpoint.
     * @return a proxy that is ready to be to invoked.
     */
    public P createProxy(final SoapServiceInvocation configuration) {
        // A null map means withAdditionalProperties is not called.
        return createProxy(configuration, null);
    }

    /**
     * Constructs a proxy for the configured service. The types of authentication
     * employed is also configurable in this method.
     * 
     * @param configuration        the service invocation configuration, including
     *                             the endpoint.
     * @param additionalProperties additional properties passed to
     *                             {@link SoapClientProxyBuilder#withAdditionalProperties(Map)}
     * @return a proxy that is ready to be to invoked.
     */
    public P createProxy(final SoapServiceInvocation configuration, final Map<String, Object> additionalProperties) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting up SOAP Client Proxy Builder for {}", portTypeInterface);
        }

        // The URL is read from the endpoint as configured; only the username and password come
        // from the endpoint returned by decrypt.
        SoapClientProxyBuilder<P> builder = SoapClientProxyBuilder.createJaxWsProxyBuilder(portTypeInterface,
                configuration.getEndpoint().getUrl());

        // Setup user authentication.
        builder = configureUserAuthentication(configuration, builder);

        if (additionalProperties != null) {
            builder.withAdditionalProperties(additionalProperties);
        }

        // All builder settings must be in place before create. The conduit configured afterwards
        // comes from the created proxy's CXF client, and the cast requires an HTTP transport.
        final P proxy = builder.create();
        HTTPConduit conduit = (HTTPConduit) ClientProxy.getClient(proxy).getConduit();
        configureHttpClient(configuration, conduit);

        // Setup certificate authentication
        configureCertificateAuthentication(configuration, conduit);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Finished creating SOAP Client Proxy for {}", portTypeInterface);
        }

        return proxy;
    }

    private SoapClientProxyBuilder<P> configureUserAuthentication(final SoapServiceInvocation configuration,
                                                                  SoapClientProxyBuilder<P> builder)
    {
        // Decryption runs for every strategy, including NONE, so any failure in decrypt surfaces
        // here even when no credentials are used.
        final ServiceEndpoint serviceEndpoint = configuration.getEndpoint().decrypt(configValueDecryptor);

        // A null strategy makes this switch throw NullPointerException before any case runs.
        switch(configuration.getUserAuthenticationStrategy()) {
            case USER_NAME_TOKEN :
                builder = builder.withUserNameTokenAuthentication(serviceEndpoint.getUsername(), serviceEndpoint.getPassword());
                break;

            case BASIC_AUTH :
                builder = builder.withBasicAuthAuthentication(serviceEndpoint.getUsername(), serviceEndpoint.getPassword());
                break;

            case PASSWORD_DIGEST :
                builder = builder.withPasswordDigest(serviceEndpoint.getUsername(), serviceEndpoint.getPassword());
                break;

            case NONE:
                LOGGER.info("No user authentication has been defined for {}", portTypeInterface);
                break;

            default :
                // Reached only for constants not listed above. It stops proxy creation instead of
                // building a client without authentication.
                throw new ConfigurationException("Cannot configure an invalid user authentication strategy: " +
                        configuration.getUserAuthenticationStrategy());
        }

        return builder;
    }

    /**
     * Sets the connection and receive timeouts on the conduit.
     * 
     * @param conduit http conduit
     */
    private void configureHttpClient(final SoapServiceInvocation configuration, final HTTPConduit conduit) {
        HTTPClientPolicy clientPolicy = new HTTPClientPolicy();
        // Both values come from the configuration's HttpTimeouts, in milliseconds. The socket
        // millis become the receive timeout, which limits the wait for response data.
        clientPolicy.setConnectionTimeout(configuration.getHttpTimeouts().getConnectionMillis());
        clientPolicy.setReceiveTimeout(configuration.getHttpTimeouts().getSocketMillis());
        // Replaces the conduit's whole client policy.
        conduit.setClient(clientPolicy);
    }

    private void configureCertificateAuthentication(final SoapServiceInvocation configuration, final HTTPConduit conduit) {

        // Configure HTTPConduit for the chosen certificate trust strategy.
        switch(configuration.getCertificateAuthenticationStrategy()) {

            case CHARTER_ENTERPRISE_ISSUED_CERTIFICATE:
                configureSslForProxy(conduit, new TrustCharterEnterpriseRootIssuedStrategy());
                break;

            case SELF_SIGNED_CERTIFICATE :

                configureSslForProxy(conduit, new TrustSelfSignedStrategy());
                break;

            case DEFAULT:
                // No TLS parameters are set, so the conduit keeps the JVM's default trust
                // configuration.
                LOGGER.info("Any SSL certificate will be loaded from JRE cacerts file for {}", portTypeInterface);
                break;

            default:
                // As in the user-authentication switch, an unlisted value stops proxy creation.
                throw new ConfigurationException("Cannot configure an invalid certificate authentication strategy: " +
                        configuration.getCertificateAuthenticationStrategy());
        }
    }

    private void configureSslForProxy(final HTTPConduit conduit, final TrustStrategy trustStrategy) {
        TLSClientParameters tlsParams = new TLSClientParameters();

        // The trust strategy decides which server certificates the context accepts; only its
        // socket factory is passed on to the conduit.
        SSLContext sslContext = sslContextFactory.createWithTrustStrategy(trustStrategy);
        tlsParams.setSSLSocketFactory(sslContext.getSocketFactory());
        conduit.setTlsClientParameters(tlsParams);
    }
}
