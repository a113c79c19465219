package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.webapi.config.serviceinvocation.MutualAuthentication;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.network.SslContextFactory;
import com.lanrofen.gateway.webapi.serviceclient.network.TrustCharterEnterpriseRootIssuedStrategy;

import java.time.Duration;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;

/**
 * Factory to create a variety of {@link CloseableHttpClient} instances satisfying various
 * security requirements and use cases.
 */
public class HttpClientFactory {
   private static final int DEFAULT_KEEP_ALIVE_TIME_IN_MILLIS = 15 * 1000;

   private final SslContextFactory sslContextFactory;

   public HttpClientFactory(SslContextFactory sslContextFactory) {
      this.sslContextFactory = sslContextFactory;
   }

   /**
    * Creates an {@link CloseableHttpClient} that allows two-way communication with an enterprise service (server)
    * under the following conditions:
    * 1. The server is using a certificate issued from the enterprise root CA
    * 2. The server can be running on any host.
    * @param configuration the configuration used to adjust the invocation.
    * @return an http client that has been configured to handle certificates given
    *         the constraints listed above.
    */
   public CloseableHttpClient createCharterEnterpriseIssuedCertificateTrustingClient(RestServiceInvocation configuration) {
      SSLContext sslContext = sslContextFactory.createWithTrustStrategy(new TrustCharterEnterpriseRootIssuedStrategy());
      return createHttpClient(sslContext, new DefaultHostnameVerifier(), configuration);
   }

   /**
    * Creates an {@link CloseableHttpClient} that allows two-way communication with a service (server)
    * under the following conditions:
    * 1. The server is using a self-signed certificate.
    * 2. The server is running on localhost, localdomain, or us-local HOSTNAMEs.
    * @param configuration the configuration used to adjust the invocation.
    * @return an http client that has been configured to handle self-signed certificates given
    *         the constraints listed above.
    */
   public CloseableHttpClient createSelfSignedCertificateTrustingClient(RestServiceInvocation configuration) {
      SSLContext sslContext = sslContextFactory.createWithTrustStrategy(new TrustSelfSignedStrategy());
      return createHttpClient(sslContext,
            new LocalDomainTrustingHostnameVerifier(new DefaultHostnameVerifier()),
            configuration);
   }

   /**
    * Creates an {@link CloseableHttpClient} that enables mutual authentication for communication with a service (server)
    * under the following conditions:
    * 1. The server will verify the service requesting access using the certificate defined by
    *    MutualAuthentication.webApiKeystoreFilename, MutualAuthentication.webApiKeystorePassword,
    *    and MutualAuthentication.certificateStoreType.
    * @param mutualAuthentication the metadata for encrypting/decrypting certificate keystores.
    * @param configuration the configuration used to adjust the invocation.
    * @return an http client that has been configured to mutually authentication certificates given
    *         the constraints listed above.
    */
   public CloseableHttpClient createMutuallyAuthenticatedClient(MutualAuthentication mutualAuthentication,
         RestServiceInvocation configuration) {

      SSLContext sslContext = sslContextFactory.createWithMutualAuthentication(mutualAuthentication);
      return createHttpClient(sslContext, new DefaultHostnameVerifier(), configuration);
   }

   public CloseableHttpClient createDefaultClient(RestServiceInvocation configuration) {
      SSLContext sslContext = SSLContexts.createDefault();
      return createHttpClient(sslContext, new DefaultHostnameVerifier(), configuration);
   }

   private CloseableHttpClient createHttpClient(SSLContext sslContext,
         HostnameVerifier hostnameVerifier, RestServiceInvocation configuration) {

      return HttpClients.custom()
            .setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext, null, null, hostnameVerifier))
            .setMaxConnTotal(configuration.getCircuitBreaker().getThreadPoolSize())
            .setMaxConnPerRoute(configuration.getCircuitBreaker().getThreadPoolSize())
            .setKeepAliveStrategy(
                  new HeaderThenDefaultConnectionKeepAliveStrategy(Duration.ofMillis(DEFAULT_KEEP_ALIVE_TIME_IN_MILLIS)))
            .build();
   }

   /**
    * This strategy will _attempt_ to create an {@link ConnectionKeepAliveStrategy} that will initially use the "Keep-Alive"
    * header to construct the keep-alive time.  In cases where that header is malformed or not present, it will fall back to
    * using a time duration provided.
    */
   private class HeaderThenDefaultConnectionKeepAliveStrategy implements ConnectionKeepAliveStrategy {

      private Duration defaultDuration;

      public HeaderThenDefaultConnectionKeepAliveStrategy(Duration defaultDuration) {

         this.defaultDuration = defaultDuration;
      }

      @Override
      public long getKeepAliveDuration(HttpResponse response, HttpContext context) {

         HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
         while (it.hasNext()) {
            HeaderElement header = it.nextElement();
            String value = header.getValue();
            if (value != null && "timeout".equalsIgnoreCase(header.getName())) {
               try {
                  return Long.parseLong(value) * 1000; // Multiply by 1000 because the header value is in seconds, not milliseconds.
               } catch (NumberFormatException e) {
                  // Malformed timeout value; fall back to the default duration.
               }
            }
         }
         return defaultDuration.toMillis();
      }
   }
}
