package com.lanrofen.gateway.webapi.serviceclient.rest.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.ssl.TrustStrategy;

/**
 * Introduces trust for any certificate that was granted by, or is the 
 * enterprise root CA itself
 */
public class TrustCharterEnterpriseRootIssuedStrategy implements TrustStrategy {
	
	private static final String RFC_2253_DISTINGUISHED_NAME = "CN=Sample Enterprise Root CA,DC=CORP,DC=SAMPLECORP,DC=example";
	
	
	@Override
	public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		
		for(X509Certificate certificate : chain) {
			if(!issuedByCharterEnterpriseRoot(certificate)) {
				return false;
			}
		}
		
		return isCharterEnterpriseRoot(chain[chain.length - 1]) && verifiedByDefaultTrustStore(chain, authType);
		
	}
	
	private boolean issuedByCharterEnterpriseRoot(X509Certificate certificate) {
		return RFC_2253_DISTINGUISHED_NAME.equals(certificate.getIssuerX500Principal().getName());
	}

	private boolean isCharterEnterpriseRoot(X509Certificate certificate) {
		return RFC_2253_DISTINGUISHED_NAME.equals(certificate.getSubjectX500Principal().getName());
	}

	/**
	 * Names can be copied into any self-made certificate, so the chain must also pass the default
	 * trust manager: its signatures are checked up to the enterprise root in the JRE's trust store.
	 */
	private boolean verifiedByDefaultTrustStore(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			((X509TrustManager) trustManagerFactory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
			return true;
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			throw new CertificateException(e);
		}
	}

}
