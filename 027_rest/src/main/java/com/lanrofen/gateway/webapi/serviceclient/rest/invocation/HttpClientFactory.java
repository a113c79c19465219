package com.lanrofen.gateway.webapi.serviceclient.rest.invocation;

import com.lanrofen.gateway.webapi.core.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.AbstractMutualAuthInvocationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.HttpConnectionPoolProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.MutualAuthenticationProperties;
import com.lanrofen.gateway.webapi.serviceclient.rest.ssl.SslContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.rest.ssl.TrustCharterEnterpriseRootIssuedStrategy;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating {@link CloseableHttpClient} instances
 *
 */
public class HttpClientFactory {

	private final static Logger LOGGER = LoggerFactory.getLogger(HttpClientFactory.class);

	private final SslContextFactory sslContextFactory;
	/**
	 * This is only read on the MUTUAL_AUTHENTICATION path, where it must be a non-null Optional.
	 */
	private final Optional<MutualAuthenticationProperties> globalMutualAuthenticationProperties;
	
	/**
	 * Every client built by createClient is tracked by category so shutdown can close it. A
	 * concurrent map lets clients be registered from several threads.
	 */
	private final Map<String, CloseableHttpClient> httpClientsByCategory = new ConcurrentHashMap<>();
	
	/**
	 * Construct a HTTP Client Factory
	 * 
	 * @param sslContextFactory factory for creating an SSL context.  Used for
	 * invocation properties requiring a given certificate quality.
	 * @param globalMutualAuthenticationProperties mutual authentication properties
	 * that may be used in lieu of invocation specific properties, if present
	 */
	public HttpClientFactory(SslContextFactory sslContextFactory, Optional<MutualAuthenticationProperties> globalMutualAuthenticationProperties) {
		this.sslContextFactory = sslContextFactory;
		this.globalMutualAuthenticationProperties = globalMutualAuthenticationProperties;
	}
	
	/**
	 * Create a HTTP Client Connection Manager with settings from a given {@link AbstractInvocationProperties} instance
	 * 
	 * @param category category of Service Call Method or Service Call Target Client that the connection manager is
	 * being created for - used for logging as well as in exception messages
	 * @param properties configuration properties for the Service Call Method or Service Call Target Client that the
	 * connection manager is being created for
	 */
	public HttpClientConnectionManager createConnectionManager(String category, AbstractInvocationProperties properties) {
		
		LOGGER.info("Creating HTTP Client Connection Manager for " + category);
		
		// The SSL factory is built even if only http is used, so a bad certificate quality or
		// mutual authentication setting fails here rather than on the first https call.
		ConnectionSocketFactory sslSocketFactory = createSslConnectionSocketFactory(category, properties);
		// Plain http ignores certificate quality; only https connections use the chosen SSL
		// factory.
		Registry<ConnectionSocketFactory> registryWithSSLFactory = RegistryBuilder.<ConnectionSocketFactory>create()
		        .register("http", PlainConnectionSocketFactory.getSocketFactory())
		        .register("https", sslSocketFactory)
		        .build();

		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registryWithSSLFactory);
		// Total and per-route limits are equal, so a single route may take the whole pool. For
		// example, with a maximum size of 20, one host can hold all 20 connections.
		connectionManager.setMaxTotal(properties.getHttpConnectionPool().getMaximumSize());
		connectionManager.setDefaultMaxPerRoute(properties.getHttpConnectionPool().getMaximumSize());
		// A value of 0 turns off the check of idle connections before reuse. Otherwise the
		// connection manager's default applies.
		if(!properties.getHttpConnectionPool().isStaleCheckingEnabled()) {
			connectionManager.setValidateAfterInactivity(0);
		}
		return connectionManager;
	}

	private ConnectionSocketFactory createSslConnectionSocketFactory(String category, AbstractInvocationProperties properties) {
		// A null certificate quality makes this switch throw NullPointerException.
		switch(properties.getCertificateQuality()) {
		
		case CHARTER_ENTERPRISE_ISSUED_CERTIFICATE:
			return createCharterEnterpriseIssuedCertificateTrustingSocketFactory();
			
		case SELF_SIGNED_CERTIFICATE:
			return createSelfSignedCertificateTrustingSocketFactory();
		
		case MUTUAL_AUTHENTICATION:
			return createSocketFactoryWithMutualAuthentication(category, properties);
		
		case DEFAULT:
			return createDefaultSocketFactory();		
		
		// This is only reached by a certificate quality not handled above.
		default:
			throw new ConfigurationException(String.format("Cannot create Connection Socket Factory for %s: certificate quality %s is not recognized", category, properties.getCertificateQuality()));
		}
	}
	
	private ConnectionSocketFactory createCharterEnterpriseIssuedCertificateTrustingSocketFactory() {
		SSLContext sslContext = sslContextFactory.createWithTrustStrategy(new TrustCharterEnterpriseRootIssuedStrategy());
		// Null protocol and cipher-suite arrays keep the SSL context defaults. Host names are
		// verified for every certificate quality.
		return new SSLConnectionSocketFactory(sslContext, null, null, new DefaultHostnameVerifier());
	}
	
	private ConnectionSocketFactory createSelfSignedCertificateTrustingSocketFactory() {
		SSLContext sslContext = sslContextFactory.createWithTrustStrategy(new TrustSelfSignedStrategy());
		// Trusting self-signed certificates does not skip host name verification.
		return new SSLConnectionSocketFactory(sslContext, null, null, new DefaultHostnameVerifier());
	}
	
	private ConnectionSocketFactory createSocketFactoryWithMutualAuthentication(String category, AbstractInvocationProperties properties) {
		if(properties instanceof AbstractMutualAuthInvocationProperties) {
			AbstractMutualAuthInvocationProperties mutualAuthProperties = ((AbstractMutualAuthInvocationProperties) properties);

			// Invocation-level settings win only when they are prioritized and present. With the
			// flag off they are ignored: the global settings are used, or, if none exist, the call
			// fails even though invocation settings are set.
			if(mutualAuthProperties.isInvocationMutualAuthPropertiesPrioritizedOverGlobal() && mutualAuthProperties.getMutualAuthentication() != null) {
				LOGGER.info("Creating Connection Socket Factory for {} using mutual authentication configuration from that properties object", category);
				return createMutuallyAuthenticatedSocketFactory(mutualAuthProperties.getMutualAuthentication());
			}
				
			if(globalMutualAuthenticationProperties.isPresent()) {
				LOGGER.info("Creating Connection Socket Factory for {} using global mutual authentication configuration", category);
				return createMutuallyAuthenticatedSocketFactory(globalMutualAuthenticationProperties.get());				
			}
		
			throw new ConfigurationException(String.format("Cannot create Connection Socket Factory for %s: your invocation properties does not include any mutual authentication configuration and no global mutual authentication properties have been defined", category));
		}
		
		// MUTUAL_AUTHENTICATION needs a properties subclass that can carry the mutual
		// authentication settings.
		throw new ConfigurationException(String.format("Cannot create Connection Socket Factory for %s: MUTUAL_AUTHENTICATION certificate quality has been specified but your invocation properties class does not extend AbstractMutualAuthInvocationProperties", category));
	}

	private ConnectionSocketFactory createMutuallyAuthenticatedSocketFactory(MutualAuthenticationProperties mutualAuthenticationProperties) {
		SSLContext sslContext = sslContextFactory.createWithMutualAuthentication(mutualAuthenticationProperties);
		return new SSLConnectionSocketFactory(sslContext, null, null, new DefaultHostnameVerifier());
	}	

	private ConnectionSocketFactory createDefaultSocketFactory() {
		return new SSLConnectionSocketFactory(SSLContexts.createDefault(), null, null, new DefaultHostnameVerifier());
	}

	/**
	 * Create a HTTP Client with settings from a given {@link AbstractInvocationProperties} instance
	 * 
	 * @param category category of Service Call Method or Service Call Target Client that the connection manager is
	 * being created for - used for logging as well as in exception messages
	 * @param properties configuration properties for the target Service Call Method or Service Call Target Client
	 */
	public CloseableHttpClient createClient(String category, AbstractInvocationProperties properties) {
		HttpClientConnectionManager connectionManager = createConnectionManager(category, properties);
		return createClient(category, properties, connectionManager);
	}

	/**
	 * Create a HTTP Client with settings from a given {@link AbstractInvocationProperties} instance that uses a
	 * given {@link HttpClientConnectionManager}
	 * 
	 * @param category category of Service Call Method or Service Call Target Client that the HTTP client is
	 * being created for - used for logging and as the key under which the client is tracked
	 * @param properties configuration properties for the target Service Call Method or Service Call Target Client
	 * @param connectionManager connection manager also being used by the HTTP client
	 */
	public CloseableHttpClient createClient(String category, AbstractInvocationProperties properties, HttpClientConnectionManager connectionManager) {

		LOGGER.info("Creating HTTP Client for " + category);
		
		HttpConnectionPoolProperties connectionPoolProperties = properties.getHttpConnectionPool();
		
		// The keep-alive strategy decides how long a returned connection may be reused. Idle
		// eviction separately closes pooled connections left unused for the maximum idle time.
		CloseableHttpClient httpClient = HttpClients.custom()
				.setConnectionManager(connectionManager)
				.setKeepAliveStrategy(new HeaderThenDefaultConnectionKeepAliveStrategy(connectionPoolProperties.getKeepAliveTime()))
				.evictIdleConnections(connectionPoolProperties.getMaximumIdleTime().getSeconds(), TimeUnit.SECONDS)
				.build();

		// A later client for the same category is tracked under a numbered key, so each is closed.
		String key = category;
		for(int i = 2; httpClientsByCategory.putIfAbsent(key, httpClient) != null; i++) {
			key = category + "#" + i;
		}
		
		return httpClient;
	}

	/**
	 * Close all HTTP Clients created by this factory, removing each one
	 * that closed successfully
	 */
	public void shutdown() {
		LOGGER.info("Closing {} HTTP Clients", httpClientsByCategory.size());
		// Removing entries during iteration is allowed on a ConcurrentHashMap. Clients whose close
		// fails stay in the map, so a later shutdown retries them.
		for(Map.Entry<String, CloseableHttpClient> httpClientEntry : httpClientsByCategory.entrySet()) {
			String category = httpClientEntry.getKey();
			
			try {
				LOGGER.info("Closing HTTP Client for " + category);
				httpClientEntry.getValue().close();
				httpClientsByCategory.remove(category);
				
			} catch (IOException e) {
				LOGGER.warn("Unable to close HTTP Client for " + category, e);
			}
		}
	}
	
	/**
	 * This strategy prefers the server's Keep-Alive timeout and falls back to the configured
	 * keep-alive time.
	 */
	private class HeaderThenDefaultConnectionKeepAliveStrategy implements ConnectionKeepAliveStrategy {
		
		private Duration defaultDuration;		
		
		public HeaderThenDefaultConnectionKeepAliveStrategy(Duration defaultDuration) {
			this.defaultDuration = defaultDuration;
		}
		
		@Override
		public long getKeepAliveDuration(HttpResponse response, HttpContext context) {

	        // Honor 'keep-alive' header
	        
	        HeaderElementIterator headerIterator = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
	        
	        // The first timeout element with a value wins, and its value is in seconds:
	        // "Keep-Alive: timeout=5, max=100" gives 5000 ms. Elements without a value are
	        // skipped. With no such element the configured default applies, so 30 s gives 30000
	        // ms.
	        while(headerIterator.hasNext()) {
	        	HeaderElement headerElement = headerIterator.nextElement();
	            String headerValue = headerElement.getValue();
	            
	            if (headerValue != null && "timeout".equalsIgnoreCase(headerElement.getName())) {
	                return Long.parseLong(headerValue) * 1000;
	            }
	        }

	        // Otherwise keep alive for the default duration
	        
	        return defaultDuration.toMillis();
	    }	
	}
}
