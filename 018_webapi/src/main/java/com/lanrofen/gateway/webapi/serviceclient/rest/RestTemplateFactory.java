/*
 * Builds Spring RestTemplates whose HTTP transport follows a configured authentication strategy:
 * plain JDK connections, default-trust TLS, TLS that also accepts self-signed certificates, or
 * mutual TLS with a key store and trust store loaded through KeystoreLoader. Setters hold the
 * strategy, store locations, timeouts and error handler class. createTemplate then attaches the
 * non-null interceptors, a shared request factory and, if configured, an error handler from
 * ResponseErrorHandlerFactory. The request factory is built once, under a lock, on the first
 * createTemplate call. Strategy, mutual-authentication and timeout settings must therefore be set
 * before that call, while the error handler class is read again on every call.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.exception.EncryptionException;
import com.lanrofen.gateway.security.jwt.KeystoreLoader;
import com.lanrofen.gateway.webapi.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.serviceclient.HttpTimeouts;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Factory for configuring and creating a Spring RestTemplate instance.
 */
public class RestTemplateFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(RestTemplateFactory.class);

	/**
	 * Only the first three constants get custom SSL setup; NONE, or a null strategy, falls through
	 * to the simple JDK-based factory.
	 */
	public static enum AuthenticationStrategy {
		TRUSTED_CA_ISSUED_CERTIFICATE, SELF_SIGNED_CERTIFICATE, MUTUAL_AUTHENTICATION, NONE;
	};

	/**
	 * Built from the constructor's ObjectMapper; with a null mapper, handlers are created through
	 * their no-argument constructors.
	 */
	private ResponseErrorHandlerFactory responseErrorHandlerFactory;

	// Created lazily and reused by every template this factory creates.
	private volatile ClientHttpRequestFactory requestFactory;
	/**
	 * Guards the one-time build of requestFactory; because the field is volatile, the unlocked
	 * null check sees a fully built factory.
	 */
	private final Object lock = new Object();

	/**
	 * Read only when the request factory is first built, so changing it afterwards has no effect
	 * on templates.
	 */
	private AuthenticationStrategy authenticationStrategy;
	/**
	 * Holds the mutual-TLS store settings. Key store and trust store share one store type and
	 * directory and differ only in file name and password.
	 */
	public class MutualAuthentication {
		private String certificateStoreType, certificateStorePath;
		private String keystoreFilename, keystorePassword;
		private String truststoreFilename, truststorePassword;
		private KeystoreLoader keystoreLoader, truststoreLoader;

		public MutualAuthentication(EncryptUtils encryptUtils) {
			keystoreLoader = new KeystoreLoader(encryptUtils);
			truststoreLoader = new KeystoreLoader(encryptUtils);
		}

		public String getCertificateStoreType() {
			return certificateStoreType;
		}
		public void setCertificateStoreType(String certificateStoreType) {
			this.certificateStoreType = certificateStoreType;
		}
		public String getCertificateStorePath() {
			return certificateStorePath;
		}
		public void setCertificateStorePath(String certificateStorePath) {
			this.certificateStorePath = certificateStorePath;
		}
		public String getKeystoreFilename() {
			return keystoreFilename;
		}
		public void setKeystoreFilename(String keystoreFilename) {
			this.keystoreFilename = keystoreFilename;
		}
		public String getKeystorePassword() {
			return keystorePassword;
		}
		/**
		 * Reads from the key store loader, which receives the password only inside loadKeystore,
		 * so createMutualAuthenticationSSLContext calls this after loadKeystore.
		 */
		public char[] decryptedKeystorePasswordChars() throws EncryptionException {
			return keystoreLoader.getDecryptedPasswordChars();
		}
		public void setKeystorePassword(String keystorePassword) {
			this.keystorePassword = keystorePassword;
		}
		/**
		 * Copies the current settings into the loader on each call, so setter changes take effect
		 * on the next load.
		 */
		public KeyStore loadKeystore() throws KeyStoreException {
			keystoreLoader.setType(certificateStoreType);
			keystoreLoader.setPath(certificateStorePath);
			keystoreLoader.setFilename(keystoreFilename);
			keystoreLoader.setPassword(keystorePassword);
			return keystoreLoader.load();
		}
		public String getTruststoreFilename() {
			return truststoreFilename;
		}
		public void setTruststoreFilename(String truststoreFilename) {
			this.truststoreFilename = truststoreFilename;
		}
		public String getTruststorePassword() {
			return truststorePassword;
		}
		public void setTruststorePassword(String truststorePassword) {
			this.truststorePassword = truststorePassword;
		}
		/**
		 * Uses the same type and path as the key store, with the trust store's own file name and
		 * password.
		 */
		public KeyStore loadTruststore() throws KeyStoreException {
			truststoreLoader.setType(certificateStoreType);
			truststoreLoader.setPath(certificateStorePath);
			truststoreLoader.setFilename(truststoreFilename);
			truststoreLoader.setPassword(truststorePassword);
			return truststoreLoader.load();
		}
	}
	private MutualAuthentication mutualAuthentication;

	private Class<? extends ResponseErrorHandler> responseErrorHandler;

	/**
	 * Its connection and socket values become the connect and read timeouts of the cached request
	 * factory.
	 */
	private HttpTimeouts httpTimeouts = new HttpTimeouts();

	/**
	 * The mapper may be null and is used only for building error handlers. encryptUtils goes to
	 * both store loaders.
	 */
	public RestTemplateFactory(ObjectMapper objectMapper, EncryptUtils encryptUtils) {
		this.responseErrorHandlerFactory = new ResponseErrorHandlerFactory(objectMapper);
		this.mutualAuthentication = new MutualAuthentication(encryptUtils);
	}

	public AuthenticationStrategy getAuthenticationStrategy() {
		return authenticationStrategy;
	}

	public void setAuthenticationStrategy(AuthenticationStrategy authenticationStrategy) {
		this.authenticationStrategy = authenticationStrategy;
	}

	public MutualAuthentication getMutualAuthentication() {
		return mutualAuthentication;
	}

	public Class<? extends ResponseErrorHandler> getResponseErrorHandler() {
		return responseErrorHandler;
	}

	public void setResponseErrorHandler(Class<? extends ResponseErrorHandler> responseErrorHandler) {
		this.responseErrorHandler = responseErrorHandler;
	}

	public HttpTimeouts getHttpTimeouts() {
		return httpTimeouts;
	}

	public void setHttpTimeouts(HttpTimeouts httpTimeouts) {
		this.httpTimeouts = httpTimeouts;
	}

	/**
	 * Creates a RestTemplate customized according to this factory's settings
	 * and registers the given non-null interceptors.
	 *
	 * @param clientHttpRequestInterceptors
	 * @return a configured RestTemplate
	 */
	public RestTemplate createTemplate(
			ClientHttpRequestInterceptor... clientHttpRequestInterceptors
	) {
		RestTemplate restTemplate = new RestTemplate();
		// A null array and null elements are dropped, so a call with no arguments gives an empty
		// list.
		List<ClientHttpRequestInterceptor> interceptors = toList(clientHttpRequestInterceptors);
		restTemplate.setInterceptors(interceptors);

		// Wrapping is done per template, so the cached factory stays unbuffered and templates
		// without interceptors don't hold bodies in memory.
		if (interceptors.isEmpty()) {
			restTemplate.setRequestFactory(getClientHttpRequestFactory());
		} else {
			//buffer responses so interceptors can read the body without consuming it
			restTemplate.setRequestFactory(new BufferingClientHttpRequestFactory(getClientHttpRequestFactory()));
		}

		// A new handler is created for each template from the class set at call time. A null
		// result keeps RestTemplate's default handler.
		ResponseErrorHandler responseErrorHandlerObject = responseErrorHandlerFactory.createErrorHandler(responseErrorHandler);
		if(responseErrorHandlerObject != null) {
			restTemplate.setErrorHandler(responseErrorHandlerObject);
		}

		return restTemplate;
	}

	private List<ClientHttpRequestInterceptor> toList(
			ClientHttpRequestInterceptor... sourceInterceptors) {
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
		if (sourceInterceptors != null) {
			for (ClientHttpRequestInterceptor interceptor : sourceInterceptors) {
				if (interceptor != null) {
					interceptors.add(interceptor);
				}
			}
		}
		return interceptors;
	}

	/**
	 * Creates, on first use, and stores a request factory based on the
	 * authentication strategy.
	 *
	 * @return the request factory
	 */
	private ClientHttpRequestFactory getClientHttpRequestFactory() {
		// Double-checked locking: after the first build, callers return the cached factory without
		// taking the lock.
		if(requestFactory == null) {
			synchronized (lock) {
				// Another thread may have built the factory while this one waited for the lock.
				if(requestFactory != null) {
					return requestFactory;
				}
				// Calling equals on the constant lets a null strategy reach the final else without
				// a NullPointerException.
				if(AuthenticationStrategy.SELF_SIGNED_CERTIFICATE.equals(authenticationStrategy)) {
					// Create custom SSL context with self-signed SSL certificates
					SSLContext sslContext = createSelfSignedCertificateTrustingSSLContext();
					// Self-signed server certificates are accepted, and the fixed local host name
					// skips hostname checking while other names get the default check.
					CloseableHttpClient httpClient = createHttpClient(sslContext, new LocalDomainTrustingHostnameVerifier(new DefaultHostnameVerifier()));
					requestFactory = createHttpComponentsClientHttpRequestFactory(httpClient);

				} else if(AuthenticationStrategy.MUTUAL_AUTHENTICATION.equals(authenticationStrategy)) {
					// Create custom SSL Context with both trusted and mutual private key certificates
					SSLContext sslContext = createMutualAuthenticationSSLContext();
					CloseableHttpClient httpClient = createHttpClient(sslContext, new DefaultHostnameVerifier());
					requestFactory = createHttpComponentsClientHttpRequestFactory(httpClient);

				} else if(AuthenticationStrategy.TRUSTED_CA_ISSUED_CERTIFICATE.equals(authenticationStrategy)) {
					// Uses the JVM's default key and trust material, so server certificates must
					// chain to a CA it already trusts.
					CloseableHttpClient httpClient = createHttpClient(SSLContexts.createDefault(),
							new DefaultHostnameVerifier());
					requestFactory = createHttpComponentsClientHttpRequestFactory(httpClient);

				} else {
					// NONE or null: plain JDK connections with only the timeouts applied.
					requestFactory = createSimpleClientHttpRequestFactory();
				}
			}
		}
		return requestFactory;
	}

	private SSLContext createSelfSignedCertificateTrustingSSLContext() {
		try {
			// TrustSelfSignedStrategy accepts a chain of a single certificate and leaves longer
			// chains to the default trust managers.
			return SSLContexts.custom()
					.loadTrustMaterial(new TrustSelfSignedStrategy())
					.build();
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			String message = "Unable to configure SSLContext to use self-signed SSL certificates";
			LOGGER.error(message, e);
			// Because the exception is thrown before requestFactory is assigned, it stays null and
			// the next createTemplate call tries again.
			throw new ConfigurationException(message, e);
		}
	}

	private SSLContext createMutualAuthenticationSSLContext() {
		try {
			// The key store is loaded first because that is where its password reaches the loader
			// read below.
			KeyStore privateKeyStore = mutualAuthentication.loadKeystore();
			KeyStore trustedKeyStore = mutualAuthentication.loadTruststore();

			// A null trust strategy leaves the decision to the trust store alone, so only
			// certificates it trusts are accepted.
			return SSLContexts.custom()
					.loadKeyMaterial(
							privateKeyStore,
							mutualAuthentication.decryptedKeystorePasswordChars())
					.loadTrustMaterial(
							trustedKeyStore,
							null)
					.build();
		} catch (KeyManagementException | UnrecoverableKeyException
				| NoSuchAlgorithmException | KeyStoreException
				| EncryptionException e) {
			String message = "Unable to configure SSL Context to use mutual SSL certificate authentication";
			LOGGER.error(message, e);
			throw new ConfigurationException(message, e);
		}
	}

	private CloseableHttpClient createHttpClient(SSLContext sslContext, HostnameVerifier hostnameVerifier) {
		// Null protocol and cipher-suite arrays leave those choices to the SSL defaults. The
		// socket factory serves HTTPS connections.
		return HttpClients.custom().setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext, null, null, hostnameVerifier)).build();
	}

	private HttpComponentsClientHttpRequestFactory createHttpComponentsClientHttpRequestFactory(
			CloseableHttpClient httpClient) {
		HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
		// Both timeout values must be non-null, because intValue is called on them directly.
		requestFactory.setConnectTimeout(httpTimeouts.getConnectionMillis().intValue());
		requestFactory.setReadTimeout(httpTimeouts.getSocketMillis().intValue());
		return requestFactory;
	}

	private SimpleClientHttpRequestFactory createSimpleClientHttpRequestFactory() {
		// Applies the same two timeouts as the HttpComponents branch, here on the
		// HttpURLConnection-based factory.
		SimpleClientHttpRequestFactory simpleFactory = new SimpleClientHttpRequestFactory();
		simpleFactory.setConnectTimeout(httpTimeouts.getConnectionMillis().intValue());
		simpleFactory.setReadTimeout(httpTimeouts.getSocketMillis().intValue());
		return simpleFactory;
	}
}
