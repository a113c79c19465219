/*
 * Reads qualifier data from the Capability API over REST: implementation qualifiers, active biller
 * entity qualifiers, and active entity qualifiers for one resource. Each lookup builds a URI from
 * the configured base URL, takes headers from WebApiHeaderFactory, issues a GET through
 * RestTemplate and reads the body as a typed list. When ignoreEntityQualifiers is true, all three
 * return an empty list without calling the API. The per-resource lookup is cached in
 * entityqualifiers.v1 by resource and records that resource in the optional registry, so the
 * eviction listener can later evict it.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.common.logging.LogMessageBuilder;
import com.lanrofen.gateway.data.entityqualifier.v1.EntityQualifier;
import com.lanrofen.gateway.webapi.caching.CacheableResourceRegistry;
import com.lanrofen.gateway.webapi.exception.ResourceNotFoundException;
import com.lanrofen.gateway.webapi.monitoring.MonitorTransaction;
import com.lanrofen.gateway.webapi.qualifier.Qualifier;
import com.lanrofen.gateway.webapi.security.WebApiHeaderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Provides information from the Capability API via a client REST API.
 * 
 */
public class ApiClientCapabilityProviderRepository
   implements CapabilityProviderRepository
{
   private static final String ENTITY_QUALIFIER_LOGGING_CATEGORY =
      "ApiClient.Capability.v1.EntityQualifiers.GET"; //$NON-NLS-1$

   /**
    * Used only by createQueryParams; the biller lookup writes the same parameter name as a
    * literal.
    */
   private static final String ACTIVE_QUERY_PARAM = "active";

   private static final Logger LOGGER =
      LoggerFactory.getLogger(ApiClientCapabilityProviderRepository.class);

   private final String capabilityApiUrl;
   private final RestTemplate restTemplate;
   private final WebApiHeaderFactory webApiHeaderFactory;
   /**
    * Empty means looked-up resources are not recorded, so none are evicted when the instance
    * registers.
    */
   private final Optional<CacheableResourceRegistry> cacheableResourceRegistry;
   /**
    * Compared with Boolean.TRUE.equals throughout, so null behaves as false.
    */
   private final Boolean ignoreEntityQualifiers;


   public ApiClientCapabilityProviderRepository(
      String capabilityApiUrl,
      RestTemplate restTemplate,
      WebApiHeaderFactory webApiHeaderFactory,
      Optional<CacheableResourceRegistry> cacheableResourceRegistry,
      Boolean ignoreEntityQualifiers)
   {
      this.capabilityApiUrl = capabilityApiUrl;
      this.restTemplate = restTemplate;
      this.webApiHeaderFactory = webApiHeaderFactory;
      this.cacheableResourceRegistry = cacheableResourceRegistry;
      this.ignoreEntityQualifiers = ignoreEntityQualifiers;
   }

   /**
    * Defaults ignoreEntityQualifiers to false, so every lookup calls the API.
    */
   public ApiClientCapabilityProviderRepository(
      String capabilityApiUrl,
      RestTemplate restTemplate,
      WebApiHeaderFactory webApiHeaderFactory,
      Optional<CacheableResourceRegistry> cacheableResourceRegistry)
   {
      this(
         capabilityApiUrl,
         restTemplate,
         webApiHeaderFactory,
         cacheableResourceRegistry,
         Boolean.FALSE);
   }


   @Override
   public List<Qualifier> findQualifiersForImplementation(String implementationName)
   {
      LOGGER.info(new LogMessageBuilder()
         .datum("IgnoreEntityQualifiers", this.ignoreEntityQualifiers)
         .text("Finding implementaton qualifiers")
         .build());

      // Returns a new empty list without contacting the API.
      if (Boolean.TRUE.equals(this.ignoreEntityQualifiers))
      {
         return new ArrayList<>();
      }
      
      // build().encode() percent-encodes the query value, so an implementation name with a space
      // is sent with %20.
      try
      {
         //@formatter:off
         UriComponents uriComponents = UriComponentsBuilder
            .fromUriString(this.capabilityApiUrl)
            .path("/implementationqualifiers")
            .queryParam("implementation", implementationName)
            .build()
            .encode();
         
         // Headers are built without a transaction, unlike the per-resource lookup.
         HttpHeaders httpHeaders = this.webApiHeaderFactory
            .newBuilder()
            .build();
         
         // The anonymous ParameterizedTypeReference keeps the generic type, so the body is read as
         // a List of Qualifier rather than a raw List.
         ResponseEntity<List<Qualifier>> responseEntity = this.restTemplate.exchange(
            uriComponents.toUriString(),
            HttpMethod.GET,
            new HttpEntity<>(httpHeaders),
            new ParameterizedTypeReference<List<Qualifier>>()
            {
            });
         //@formatter:on

         List<Qualifier> qualifiers = responseEntity.getBody();

         LOGGER.info(new LogMessageBuilder()
            .text("Returning implementaton qualifiers")
            .build());

         // No emptiness check here: an empty or null body is returned as it arrived, unlike the
         // biller lookup.
         return qualifiers;
      }
      catch (RuntimeException e)
      {
         // Any runtime failure is logged at warn and rethrown unchanged, so callers still see it.
         LOGGER.warn(new LogMessageBuilder()
            .text(e.getLocalizedMessage())
            .build());

         throw e;
      }
   }


   @Override
   public List<Qualifier> getBillerEntityQualifiers()
   {
      LOGGER.info(new LogMessageBuilder()
         .datum("IgnoreEntityQualifiers", this.ignoreEntityQualifiers)
         .text("Finding biller qualifiers")
         .build());

      if (Boolean.TRUE.equals(this.ignoreEntityQualifiers))
      {
         return new ArrayList<>();
      }
      
      try
      {
         //@formatter:off
         UriComponents uriComponents = UriComponentsBuilder
            .fromUriString(this.capabilityApiUrl)
            .path("/entityqualifiers")
            .queryParam("active", true)
            .queryParam("biller", true)
            .build()
            .encode();
         
         HttpHeaders httpHeaders = this.webApiHeaderFactory
            .newBuilder()
            .build();
         
         ResponseEntity<List<Qualifier>> responseEntity = this.restTemplate.exchange(
            uriComponents.toUriString(),
            HttpMethod.GET,
            new HttpEntity<>(httpHeaders),
            new ParameterizedTypeReference<List<Qualifier>>()
            {
            });
         //@formatter:on

        
         List<Qualifier> qualifiers = responseEntity.getBody();
         // isEmpty is true for both a null body and an empty list, so either one raises
         // ResourceNotFoundException.
         if (CollectionUtils.isEmpty(qualifiers))
         {
            throw new ResourceNotFoundException(
               "Could not find biller qualifiers");
         }

         LOGGER.info(new LogMessageBuilder()
            .text("Returning biller qualifiers")
            .build());
         
         return qualifiers;
      }
      catch (RuntimeException e)
      {
         LOGGER.warn(new LogMessageBuilder()
            .text(e.getLocalizedMessage())
            .build());

         throw e;
      }
   }


   /**
    * {@inheritDoc}
    */
   @Override
   @Cacheable(
      cacheNames = "entityqualifiers.v1",
      key = "#resource")
   @MonitorTransaction(
      category = ENTITY_QUALIFIER_LOGGING_CATEGORY,
      parameterNames = { "resource" })
      public List<EntityQualifier> findEntityQualifiersForResource(
         String resource,
         WebApiTransaction webApiTransaction)
   {
      // Recording happens inside the cached method, so it runs only on a cache miss; it comes
      // before the ignore check, so resources are recorded even when the lookup returns empty.
      if (this.cacheableResourceRegistry.isPresent())
      {
         this.cacheableResourceRegistry.get().registerResourceWithEntityQualifiers(resource);
      }
      
      // This empty list is returned through @Cacheable, so it is cached under the resource like a
      // fetched list.
      if (Boolean.TRUE.equals(this.ignoreEntityQualifiers))
      {
         return new ArrayList<>();
      }
      
      //@formatter:off
      UriComponents uriComponents = UriComponentsBuilder
         .fromUriString(this.capabilityApiUrl)
         .path("/entityqualifiers")
         .queryParams(createQueryParams(resource))
         .build(true);
      
      // Unlike the other two lookups, the headers carry the caller's transaction.
      HttpHeaders httpHeaders = this.webApiHeaderFactory
         .newBuilder()
         .withWebApiTransaction(webApiTransaction)
         .build();
      
      ResponseEntity<List<EntityQualifier>> responseEntity = this.restTemplate.exchange(
         uriComponents.toUriString(),
         HttpMethod.GET,
         new HttpEntity<>(httpHeaders),
         new ParameterizedTypeReference<List<EntityQualifier>>()
         {
         });
      //@formatter:on

      List<EntityQualifier> entityQualifiers = responseEntity.getBody();
      // A null or empty body throws, and Spring caches nothing when the method throws, so the next
      // call for that resource queries the API again.
      if (CollectionUtils.isEmpty(entityQualifiers))
      {
         throw new ResourceNotFoundException(
            "Could not find entity qualifiers for resource " + resource);
      }

      return entityQualifiers;
   }


   /**
    * The resource is added unencoded; the caller builds with build(true), which treats values as
    * already encoded, so a resource with characters not legal in a URI makes that build throw
    * IllegalArgumentException.
    */
   private MultiValueMap<String, String> createQueryParams(String resource)
   {
      // LinkedMultiValueMap keeps insertion order, so resource "accounts" yields the query
      // "?active=true&resource=accounts".
      MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();

      queryParams.add(ACTIVE_QUERY_PARAM, Boolean.TRUE.toString());
      queryParams.add("resource", resource); //$NON-NLS-1$

      return queryParams;
   }

}
