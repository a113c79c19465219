package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.config.serviceinvocation.RestServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.AbstractServiceInvocation;
import com.lanrofen.gateway.webapi.serviceclient.hystrix.SubclassServiceInvocationContextFactory;

import java.io.Serializable;

import org.springframework.web.client.RestTemplate;

/**
 * The basic concern of a {@link AbstractRestInvocation} implementation is to provide
 * a {@link RestTemplate} that has been configured appropriately to be used for the service invocation.
 */
public abstract class AbstractRestInvocation<I extends AbstractServiceInvocationRequest, O extends Serializable>
      extends AbstractServiceInvocation<I, O> {

   private final InvocationRestTemplateFactory restTemplateFactory;
   private final TracePayloadLoggingInterceptorFactory tracePayloadLoggingInterceptorFactory;

   /**
    * Create an instance using the provided service configurator and restTemplateFactory.
    *
    * @param configuration the configuration used to adjust the invocation.
    * @param invocationContextFactory the {@link SubclassServiceInvocationContextFactory} required by the {@link AbstractServiceInvocation}.
    * @param restTemplateFactory the factory used to build spring rest template objects for the invocation.
    */
   public AbstractRestInvocation(RestServiceInvocation configuration,
         SubclassServiceInvocationContextFactory invocationContextFactory,
         InvocationRestTemplateFactory restTemplateFactory) {

      super(configuration, invocationContextFactory);
      this.restTemplateFactory = restTemplateFactory;
      tracePayloadLoggingInterceptorFactory = new TracePayloadLoggingInterceptorFactory(getLogger());
   }

   /**
    * Fetch a configured {@link RestTemplate} with payload logging capabilities, if that hasn't been explicitly
    * disabled.
    *
    * @param webApiTransaction the current toctx transaction.
    * @return a configured {@link RestTemplate} for the representing the service related to this invocation.
    */
   protected RestTemplate createRestTemplateFor(WebApiTransaction webApiTransaction) {

      return restTemplateFactory.createTemplate(webApiTransaction, (RestServiceInvocation) getConfiguration(),
         tracePayloadLoggingInterceptorFactory);
   }
}
