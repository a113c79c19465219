/*
 * Builds a JAX-WS proxy for one port type interface from a ServiceEndpoint, using strategy and
 * timeout settings held on the factory itself. createProxy first applies the chosen user
 * authentication to a SoapClientProxyBuilder and then creates the proxy. It then takes the proxy's
 * HTTPConduit and sets the connect and receive timeouts, plus a TLS socket factory for two of the
 * certificate strategies. The setters therefore affect only proxies created after they are called.
 */
package com.lanrofen.gateway.webapi.serviceclient.soap;

import com.lanrofen.gateway.webapi.serviceclient.HttpTimeouts;
import com.lanrofen.gateway.webapi.config.serviceinvocation.ServiceEndpoint;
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

public class CxfClientProxyFactory<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(CxfClientProxyFactory.class);

    private Class<T> portTypeInterface;
    private SslContextFactory sslContextFactory;

    /**
     * Both strategies start null. A null user strategy adds no credentials, and a null certificate
     * strategy leaves TLS at the conduit's defaults, as DEFAULT does.
     */
    private CertificateAuthenticationStrategy certificateAuthenticationStrategy;
    private UserAuthenticationStrategy userAuthenticationStrategy;

    /**
     * Selects the trust check that configureCertificateAuthentication applies to server
     * certificates.
     */
    public enum CertificateAuthenticationStrategy {
        /**
         * Only allow enterprise root certificates. This option employs a
         * {@link TrustCharterEnterpriseRootIssuedStrategy} and will not allow a
         * self-signed certificate.
         */
        CHARTER_ENTERPRISE_ISSUED_CERTIFICATE,

        /**
         * This option employs a {@link TrustSelfSignedStrategy} and permits
         * self-signed-certificates.
         */
        SELF_SIGNED_CERTIFICATE,

        /**
         * Only allows certificates that are part of the JRE's default truststore file.
         */
        DEFAULT
    }

    public enum UserAuthenticationStrategy {
        /**
         * NONE, like null, matches no branch in configureUserAuthentication, so the builder gets
         * no credentials.
         */
        BASIC_AUTH, PASSWORD_DIGEST, USER_NAME_TOKEN, NONE
    }

    /**
     * Starts as a fresh HttpTimeouts, so proxies get that class's defaults unless setHttpTimeouts
     * replaces it.
     */
    private HttpTimeouts httpTimeouts = new HttpTimeouts();

    public CxfClientProxyFactory(final Class<T> portTypeInterface) {
        this.portTypeInterface = portTypeInterface;
        sslContextFactory = new SslContextFactory(null);
    }

    public CertificateAuthenticationStrategy getCertificateAuthenticationStrategy() {
        return certificateAuthenticationStrategy;
    }

    public void setCertificateAuthenticationStrategy(final CertificateAuthenticationStrategy certificateAuthenticationStrategy) {
        this.certificateAuthenticationStrategy = certificateAuthenticationStrategy;
    }

    public UserAuthenticationStrategy getUserAuthenticationStrategy() {
        return userAuthenticationStrategy;
    }

    public void setUserAuthenticationStrategy(final UserAuthenticationStrategy userAuthenticationStrategy) {
        this.userAuthenticationStrategy = userAuthenticationStrategy;
    }

    public HttpTimeouts getHttpTimeouts() {
        return httpTimeouts;
    }

    public void setHttpTimeouts(final HttpTimeouts httpTimeouts) {
        this.httpTimeouts = httpTimeouts;
    }

    /**
     * Constructs a proxy for the specified port type. The types of authentication
     * employed is also configurable in this method.
     * 
     * @param serviceEndpoint the URL that this proxy's SOAP BA's to.
     * @return a proxy that is ready to be to invoked.
     */
    public T createProxy(final ServiceEndpoint serviceEndpoint) {
        // Passing null means the two-argument overload skips withAdditionalProperties.
        return createProxy(serviceEndpoint, null);
    }

    public T createProxy(final ServiceEndpoint serviceEndpoint, final Map<String, Object> additionalProperties) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting up SOAP Client Proxy Builder for {}", portTypeInterface);
        }

        // Credentials and extra properties go on the builder before create. Timeouts and TLS go on
        // the conduit afterwards, because the conduit is obtained from the created proxy.
        SoapClientProxyBuilder<T> builder = SoapClientProxyBuilder.createJaxWsProxyBuilder(portTypeInterface, serviceEndpoint.getUrl());

        // Setup user authentication.
        builder = configureUserAuthentication(serviceEndpoint, builder);

        if (additionalProperties != null) {
            builder.withAdditionalProperties(additionalProperties);
        }

        final T proxy = builder.create();
        // The cast requires the proxy to use CXF's HTTP transport; any other conduit type raises
        // ClassCastException.
        HTTPConduit conduit = (HTTPConduit) ClientProxy.getClient(proxy).getConduit();
        configureHttpClient(conduit);

        // Setup certificate authentication
        configureCertificateAuthentication(conduit);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Finished creating SOAP Client Proxy for {}", portTypeInterface);
        }

        return proxy;
    }

    private SoapClientProxyBuilder<T> configureUserAuthentication(final ServiceEndpoint serviceEndpoint,
            SoapClientProxyBuilder<T> builder) {
        // Comparing with the constant first keeps a null strategy from throwing. Null and NONE
        // match no branch, so the builder is returned unchanged.
        if (UserAuthenticationStrategy.USER_NAME_TOKEN.equals(userAuthenticationStrategy)) {
            builder = builder.withUserNameTokenAuthentication(serviceEndpoint.getUsername(), serviceEndpoint.getPassword());
        } else if (UserAuthenticationStrategy.BASIC_AUTH.equals(userAuthenticationStrategy)) {
            builder = builder.withBasicAuthAuthentication(serviceEndpoint.getUsername(), serviceEndpoint.getPassword());
        } else if (UserAuthenticationStrategy.PASSWORD_DIGEST.equals(userAuthenticationStrategy)) {
            builder = builder.withPasswordDigest(serviceEndpoint.getUsername(), serviceEndpoint.getPassword());
        }

        return builder;
    }

    /**
     * Sets the connection and receive timeouts on the conduit.
     * 
     * @param conduit http conduit
     */
    private void configureHttpClient(HTTPConduit conduit) {
        HTTPClientPolicy clientPolicy = new HTTPClientPolicy();
        // The connection timeout limits how long establishing the connection may take. The receive
        // timeout, taken from the socket millis, limits the wait for response data. Both are in
        // milliseconds.
        clientPolicy.setConnectionTimeout(httpTimeouts.getConnectionMillis());
        clientPolicy.setReceiveTimeout(httpTimeouts.getSocketMillis());
        // setClient replaces the conduit's whole client policy with this one.
        conduit.setClient(clientPolicy);
    }

    private void configureCertificateAuthentication(final HTTPConduit conduit) {
        // Configure HTTPConduit for the chosen certificate trust strategy.
        if (certificateAuthenticationStrategy == CertificateAuthenticationStrategy.SELF_SIGNED_CERTIFICATE) {
            configureSslForProxy(conduit, new TrustSelfSignedStrategy());
        } else if (certificateAuthenticationStrategy == CertificateAuthenticationStrategy.CHARTER_ENTERPRISE_ISSUED_CERTIFICATE) {
            configureSslForProxy(conduit, new TrustCharterEnterpriseRootIssuedStrategy());
        }
    }

    private void configureSslForProxy(final HTTPConduit conduit, final TrustStrategy trustStrategy) {
        TLSClientParameters tlsParams = new TLSClientParameters();
        // The trust strategy decides which server certificates the SSL context accepts. Its socket
        // factory is the only TLS parameter set on the conduit.
        SSLContext sslContext = sslContextFactory.createWithTrustStrategy(trustStrategy);
        tlsParams.setSSLSocketFactory(sslContext.getSocketFactory());
        conduit.setTlsClientParameters(tlsParams);
    }
}
