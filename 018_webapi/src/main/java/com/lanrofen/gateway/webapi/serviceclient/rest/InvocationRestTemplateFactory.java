package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.config.serviceinvocation.HttpTimeouts;
import com.lanrofen.gateway.webapi.config.serviceinvocation.Oauth2Authentication;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.config.serviceinvocation.UserAuthenticationStrategy;
import com.lanrofen.gateway.webapi.exception.ConfigurationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.security.oauth2.client.OAuth2RestTemplate;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;
import org.springframework.security.oauth2.common.AuthenticationScheme;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * {@link InvocationRestTemplateFactory} contains the building logic required to
 * securely setup a {@link RestTemplate} for use by a {@link AbstractRestInvocation}.
 */
public class InvocationRestTemplateFactory {

   private static final Logger LOGGER = LoggerFactory.getLogger(InvocationRestTemplateFactory.class);
   private HttpClientFactory httpClientFactory;
   private ResponseErrorHandlerFactory responseErrorHandlerFactory;
   private final Object lock = new Object();
   private final Map<RestServiceInvocation, ClientHttpRequestFactory> clientHttpRequestFactoriesByInvocationConfigurations =
         new ConcurrentHashMap<>();
   private boolean payloadLoggingAllowed;

   public InvocationRestTemplateFactory(HttpClientFactory httpClientFactory, ResponseErrorHandlerFactory responseErrorHandlerFactory) {

      this.httpClientFactory = httpClientFactory;
      this.responseErrorHandlerFactory = responseErrorHandlerFactory;
   }

   public boolean isPayloadLoggingAllowed() {

      return payloadLoggingAllowed;
   }

   public void setPayloadLoggingAllowed(boolean payloadLoggingAllowed) {

      this.payloadLoggingAllowed = payloadLoggingAllowed;
   }

   /**
    * Construct a {@link RestTemplate} with the relevant {@link org.springframework.http.client.ClientHttpRequestInterceptor}s and
    * ClientHttpRequestFactory required to perform the requested call.
    * @param webApiTransaction the current toctx transaction.
    * @param configuration the configuration used to adjust the invocation.
    * @param tracePayloadLoggingInterceptorFactory a factory object that can produce payload logging interceptors.
    * @return a {@link RestTemplate} object that has been configured to perform this invocation.
    */
   public RestTemplate createTemplate(WebApiTransaction webApiTransaction,
         RestServiceInvocation configuration,
         TracePayloadLoggingInterceptorFactory tracePayloadLoggingInterceptorFactory) {

      RestTemplate restTemplate = null;

      if (configuration.getUserAuthenticationStrategy() == UserAuthenticationStrategy.OAUTH2) {
         restTemplate = createOAuth2RestTemplate(configuration);
      } else {
         restTemplate = new RestTemplate();
      }

      List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
      interceptors.add(new BusinessTierServiceTrackingInterceptor(webApiTransaction));

      if (!isPayloadLoggingAllowed()) {

         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Payload logging is currently disabled");
         }

         // When payload logging is disabled, any kind of {@link ClientHttpRequestFactory} will do.
         restTemplate.setRequestFactory(getClientHttpRequestFactory(configuration));

      } else if (Boolean.TRUE.equals(configuration.getPayloadSensitive())) {

         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Payload logging cannot be setup for sensitive service {}",
               webApiTransaction.getTransaction().getCategory());
         }

         // When payload logging is disabled, any kind of {@link ClientHttpRequestFactory} will do.
         restTemplate.setRequestFactory(getClientHttpRequestFactory(configuration));

      } else {

         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Payload logging has been setup for {}",
               webApiTransaction.getTransaction().getCategory());
         }

         // Since the WebApi payload logs extend beyond the main WebApi payload log, a
         // TracePayloadLoggingInterceptor can be configured for a rest template and
         // later modified for the scope of the current actor.
         interceptors.add(tracePayloadLoggingInterceptorFactory.create(webApiTransaction));

         // To use the {@link org.springframework.http.client.support.InterceptingHttpAccessor},
         // it uses the {@link org.springframework.http.client.BufferingClientHttpResponseWrapper}
         // which will allow us to read the body without depleting the stream.
         restTemplate.setRequestFactory(new BufferingClientHttpRequestFactory(getClientHttpRequestFactory(configuration)));
      }

      ResponseErrorHandler responseErrorHandler = responseErrorHandlerFactory
            .createErrorHandler(configuration.getResponseErrorHandlerClass());

      if (responseErrorHandler != null) {
         restTemplate.setErrorHandler(responseErrorHandler);
      }

      restTemplate.setInterceptors(interceptors);

      return restTemplate;
   }

   private ClientHttpRequestFactory getClientHttpRequestFactory(RestServiceInvocation configuration) {

      // Request factories are cached per invocation configuration to limit the number of http clients created.
      ClientHttpRequestFactory requestFactory = clientHttpRequestFactoriesByInvocationConfigurations.get(configuration);
      if (requestFactory == null) {
         synchronized (lock) {
            requestFactory = clientHttpRequestFactoriesByInvocationConfigurations.get(configuration);
            if (requestFactory != null) {
               return requestFactory;
            }
            CloseableHttpClient httpClient = null;
            switch (configuration.getCertificateAuthenticationStrategy()) {
               case CHARTER_ENTERPRISE_ISSUED_CERTIFICATE:
                  httpClient = httpClientFactory.createCharterEnterpriseIssuedCertificateTrustingClient(configuration);
                  break;

               case SELF_SIGNED_CERTIFICATE:
                  httpClient = httpClientFactory.createSelfSignedCertificateTrustingClient(configuration);
                  break;
               case MUTUAL_AUTHENTICATION:
                  httpClient = httpClientFactory.createMutuallyAuthenticatedClient(configuration.getMutualAuthentication(), configuration);
                  break;

               case DEFAULT:
                  httpClient = httpClientFactory.createDefaultClient(configuration);
                  break;

               default:
                  throw new ConfigurationException("Cannot configure an invalid certificate authentication strategy: "
                           + configuration.getCertificateAuthenticationStrategy());
            }

            requestFactory = createHttpComponentsClientHttpRequestFactory(httpClient, configuration.getHttpTimeouts());

            clientHttpRequestFactoriesByInvocationConfigurations.put(configuration, requestFactory);

            LOGGER.info("Created ClientHttpRequestFactory for " + configuration.getEndpoint().getUrl() + ".  Cache map size = "
                  + clientHttpRequestFactoriesByInvocationConfigurations.size());
         }
      }
      return requestFactory;
   }

   private HttpComponentsClientHttpRequestFactory createHttpComponentsClientHttpRequestFactory(CloseableHttpClient httpClient,
         HttpTimeouts httpTimeouts) {

      HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory(httpClient);

      // Set the connect timeout (in milliseconds).
      factory.setConnectTimeout(httpTimeouts.getConnectionMillis().intValue());

      // Set the timeout (in milliseconds)
      factory.setReadTimeout(httpTimeouts.getSocketMillis().intValue());

      return factory;
   }

   private OAuth2RestTemplate createOAuth2RestTemplate(RestServiceInvocation configuration) {

      Oauth2Authentication oauth2Authentication = configuration.getOauth2Authentication();
      ClientCredentialsResourceDetails resourceDetails = new ClientCredentialsResourceDetails();
      resourceDetails.setAccessTokenUri(oauth2Authentication.getAccessTokenUri());
      resourceDetails.setClientId(oauth2Authentication.getClientId());
      resourceDetails.setClientSecret(oauth2Authentication.getClientSecret());
      resourceDetails.setAuthenticationScheme(AuthenticationScheme.valueOf(oauth2Authentication.getAuthenticationScheme()));
      resourceDetails.setScope(createScopeList(oauth2Authentication.getScopes()));

      return new OAuth2RestTemplate(resourceDetails);
   }

   private List<String> createScopeList(String scopes) {

      return Arrays.asList(scopes.split(",")).stream().map(string -> string.trim()).collect(Collectors.toList());
   }
}
