/*
 * Builds SSLContext instances for the REST client in one of two ways. The first trusts whatever a
 * supplied TrustStrategy accepts. The second sets up mutual TLS from a keystore and a truststore,
 * both loaded through KeystoreLoader with the Spring ResourceLoader. Checked security exceptions
 * are logged and rethrown as an unchecked ConfigurationException, so callers handle one failure
 * type. The resource loader is the only state held.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest.ssl;

import com.lanrofen.gateway.security.KeystoreLoader;
import com.lanrofen.gateway.webapi.core.exception.ConfigurationException;
import com.lanrofen.gateway.webapi.serviceclient.rest.configuration.MutualAuthenticationProperties;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.ssl.SSLContexts;
import org.apache.http.ssl.TrustStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ResourceLoader;

public class SslContextFactory {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SslContextFactory.class);
	
	private final ResourceLoader resourceLoader;
	
	public SslContextFactory(ResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
	}
	
	/**
	 * Create SSLContext which chooses how to perform certificate checks and what encryption details to apply based on the specified {@link TrustStrategy}
	 */
	public SSLContext createWithTrustStrategy(TrustStrategy trustStrategy) {
		
		try {
			// No truststore is given, so the builder wraps the JRE default trust managers: a chain
			// the strategy accepts is trusted at once, and otherwise the default check decides.
			return SSLContexts.custom()
					.loadTrustMaterial(trustStrategy)
					.build();
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			// The strategy's simple class name in the message shows which configuration failed.
			String message = "Unable to create an SSLContext with trust strategy " + trustStrategy.getClass().getSimpleName();
			LOGGER.error(message, e);
			throw new ConfigurationException(message, e);
		}
	}
	
	/**
	 * 	Create SSLContext that performs mutual certificate authentication with the partner remote service
	 */
	public SSLContext createWithMutualAuthentication(MutualAuthenticationProperties mutualAuthentication) {
		
		try {
		
			// This keystore supplies this service's own key and certificate, which are presented
			// to the remote service.
			KeystoreLoader webApiKeystoreLoader = new KeystoreLoader(mutualAuthentication.getWebApiKeystore(), resourceLoader);
			KeyStore webApiKeyStore = webApiKeystoreLoader.load();
			
			KeystoreLoader remoteServiceTruststoreLoader = new KeystoreLoader(mutualAuthentication.getRemoteServiceTruststore(), resourceLoader);
			KeyStore remoteServiceTrustStore = remoteServiceTruststoreLoader.load();
			
			// Only certificates verifiable against the remote service truststore are trusted
			return SSLContexts.custom()
					.loadKeyMaterial(webApiKeyStore, webApiKeystoreLoader.getDecryptedPasswordChars())
					.loadTrustMaterial(remoteServiceTrustStore, null)
					.build();
		
		} catch(KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException e) {
			
			// All four checked exceptions lead here, whether the failure came from key recovery,
			// algorithm lookup or building the context.
			String message = "Unable to configure SSL Context to use mutual SSL certificate authentication";
			LOGGER.error(message, e);
			throw new ConfigurationException(message, e);

		}
	}
	
}
