/*
 * Spring client interceptor that adds tracking headers from the transaction given at construction
 * to each outgoing request. It then hands the request and body on to the execution unchanged.
 */
package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class BusinessTierServiceTrackingInterceptor implements ClientHttpRequestInterceptor {

   private static final String APPLICATION_ID = "client-id";
   private static final String TxSELF = "transaction-id";
   private static final String USER_ID  = "user-id";
   private static final String TxROOT = "session-id";
   /**
    * Fixed for the life of the instance, so each transaction needs its own interceptor.
    */
   private WebApiTransaction webApiTransaction;

   public BusinessTierServiceTrackingInterceptor(WebApiTransaction webApiTransaction) {

      this.webApiTransaction = webApiTransaction;
   }

   @Override
   public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {

      request.getHeaders().add(APPLICATION_ID, webApiTransaction.getApplicationId());
      // session-id carries the transaction root and transaction-id carries its self value, both
      // sent through toString().
      request.getHeaders().add(TxROOT, webApiTransaction.getTransaction().getRoot().toString());
      request.getHeaders().add(TxSELF, webApiTransaction.getTransaction().getSelf().toString());
      // add appends, so any header of the same name that is already present keeps its value beside
      // this one.
      request.getHeaders().add(USER_ID, webApiTransaction.getRequestorUserId());

      return execution.execute(request, body);
   }
}
