package com.lanrofen.gateway.webapi.serviceclient.rest;

import com.lanrofen.gateway.common.domain.WebApiTransaction;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Creates {@link HttpHeaders} for http requests to use basic auth authorization.
 */
public class BasicAuthEnterpriseHeaderFactory {

   /**
    * Creates a {@link HttpHeaders} object that adheres to the contracts
    * the enterprise services expect.
    *
    * @param enterpriseServiceUsername the username to use for basic auth.
    * @param enterpriseServicePassword the password to use for basic auth.
    * @param webApiTransaction the current toctx transaction.
    * @return a configured {@link HttpHeaders} object.
    */
   public HttpHeaders createHeaders(String enterpriseServiceUsername, String enterpriseServicePassword,
      WebApiTransaction webApiTransaction) {

      HttpHeaders headers = createBasicAuthHeader(enterpriseServiceUsername, enterpriseServicePassword);
      headers.setContentType(MediaType.APPLICATION_JSON);
      headers.setAccept(buildAcceptableMediaTypes(MediaType.APPLICATION_JSON));
      headers.add("applicationId", webApiTransaction.getApplicationId());
      headers.add("transactionId", webApiTransaction.getTransactionId());
      headers.add("timestamp", String.valueOf(System.currentTimeMillis()));

      return headers;
   }

   private HttpHeaders createBasicAuthHeader(String enterpriseServiceUsername, String enterpriseServicePassword) {

      HttpHeaders headers = new HttpHeaders();
      String auth = enterpriseServiceUsername + ":" + enterpriseServicePassword;
      String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
      String authHeader = "Basic " + encodedAuth;
      headers.set(HttpHeaders.AUTHORIZATION, authHeader);

      return headers;
   }

   private List<MediaType> buildAcceptableMediaTypes(MediaType... mediaTypes) {

      List<MediaType> acceptableMediaTypes = new ArrayList<>();
      Collections.addAll(acceptableMediaTypes, mediaTypes);
      return acceptableMediaTypes;
   }
}
