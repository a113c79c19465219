/*
 * Builds SSLContext objects through the Apache HttpClient SSLContexts builder in one of two ways.
 * The first trusts servers through a supplied TrustStrategy. The second is for mutual
 * authentication: it loads two keystores sharing one type and path, using one for this client's
 * own key material and the other for the certificates it trusts. Both methods log any checked
 * security exception and rethrow it as ConfigurationException, which must be unchecked because
 * neither method declares it.
 */
package com.lanrofen.gateway.webapi.serviceclient.network;

import com.lanrofen.gateway.common.EncryptUtils;
import com.lanrofen.gateway.common.exception.EncryptionException;
import com.lanrofen.gateway.security.jwt.KeystoreLoader;
import com.lanrofen.gateway.webapi.config.serviceinvocation.MutualAuthentication;
import com.lanrofen.gateway.webapi.exception.ConfigurationException;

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

/**
 * A central location for all {@link SSLContext} creation.  This allows the code paths
 * to be reused across contexts that may require different {@link TrustStrategy} implementations
 * or other custom {@link SSLContext} creation logic.
 */
public class SslContextFactory {

   private static final Logger LOGGER = LoggerFactory.getLogger(SslContextFactory.class);
   /**
    * Handed to every KeystoreLoader this factory creates.
    */
   private final EncryptUtils encryptUtils;

   public SslContextFactory(EncryptUtils encryptUtils) {
      this.encryptUtils = encryptUtils;
   }

   public SSLContext createWithTrustStrategy(TrustStrategy trustStrategy) {
      try {

         // No key material is loaded here, so a context built this way presents no client
         // certificate during the handshake.
         return SSLContexts.custom()
            .loadTrustMaterial(trustStrategy)
            .build();

      } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
         // The message names the strategy class, for example "TrustSelfSignedStrategy", so the log
         // shows which trust setup failed.
         String message = "Unable to create an SSLContext with trust strategy " + trustStrategy.getClass().getSimpleName();
         LOGGER.error(message, e);
         throw new ConfigurationException(message, e);
      }
   }
   public SSLContext createWithMutualAuthentication(MutualAuthentication mutualAuthentication) {
      try {
         // Both loaders take the certificate store type and path from the same configuration; only
         // the filename and password differ between the client keystore and the remote service
         // keystore.
         KeystoreLoader webApiKeystoreLoader = new KeystoreLoader(encryptUtils);
         webApiKeystoreLoader.setType(mutualAuthentication.getCertificateStoreType());
         webApiKeystoreLoader.setPath(mutualAuthentication.getCertificateStorePath());
         webApiKeystoreLoader.setFilename(mutualAuthentication.getWebApiKeystoreFilename());
         webApiKeystoreLoader.setPassword(mutualAuthentication.getWebApiKeystorePassword());
         // Loading can fail with EncryptionException as well as the keystore exceptions; the catch
         // below handles both kinds.
         KeyStore webApiKeyStore = webApiKeystoreLoader.load();

         KeystoreLoader remoteServiceKeystoreLoader = new KeystoreLoader(encryptUtils);
         remoteServiceKeystoreLoader.setType(mutualAuthentication.getCertificateStoreType());
         remoteServiceKeystoreLoader.setPath(mutualAuthentication.getCertificateStorePath());
         remoteServiceKeystoreLoader.setFilename(mutualAuthentication.getRemoteServiceKeystoreFilename());
         remoteServiceKeystoreLoader.setPassword(mutualAuthentication.getRemoteServiceKeystorePassword());
         KeyStore remoteServiceKeyStore = remoteServiceKeystoreLoader.load();

         // The decrypted store password is also passed as the private-key password, so the client
         // key must be protected with the same password as its keystore. The null trust strategy
         // means the remote service keystore alone decides which server certificates are trusted.
         return SSLContexts.custom()
               .loadKeyMaterial(webApiKeyStore, webApiKeystoreLoader.getDecryptedPasswordChars())
               .loadTrustMaterial(remoteServiceKeyStore, null)
               .build();

      } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException
            | KeyStoreException | EncryptionException e) {

         String message = "Unable to configure SSL Context to use mutual SSL certificate authentication";
         LOGGER.error(message, e);
         throw new ConfigurationException(message, e);
      }
   }
}
