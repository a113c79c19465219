package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.domain.Transaction;
import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.identifier.QualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.lanrofen.gateway.webapi.rest.HateoasLinkProvider;
import com.lanrofen.gateway.webapi.rest.WebApiRequestMetadataProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the context for managing capability identification.  This consists of the WebApi request 
 * information and, in the path variables, the identifiers and qualifiers supplied/discovered.
 * 
 *
 */
public class CapabilityContext
   implements WebApiRequestMetadataProvider, WebApiTransaction
{
   /**
    * The maps are stored as passed, not copied, so later changes by the caller show through this
    * context.
    */
   private final HateoasLinkProvider hateoasLinkProvider;
   private final Map<String, QualifiedResourceIdentifiers> identifiersByResource;
   private final Qualifiers qualifiers;
   private final Map<String, String> queryStringParameters;
   
   /**
    * Every WebApiTransaction method delegates here, so a null transaction makes each of them throw
    * NullPointerException.
    */
   private final WebApiTransaction webApiTransaction;


   /**
    * Creates a capability context instance from all the details provided.
    * 
    * @param hateoasLinkProvider the URL provider for purposes of constructing Hypermedia As The 
    *    Engine Of Application State links
    * @param identifiersByResource a collection of qualified identifiers, keyed by resource ID;
    * @param qualifiers the qualifiers associated with the request
    * @param queryStringParameters the set of supplied query string parameters, by name
    * @param webApiTransaction the transactional context for the request
    */
   public CapabilityContext(HateoasLinkProvider hateoasLinkProvider,
      Map<String, QualifiedResourceIdentifiers> identifiersByResource,
      Qualifiers qualifiers,
      Map<String, String> queryStringParameters,
      WebApiTransaction webApiTransaction)
   {
      this.hateoasLinkProvider = hateoasLinkProvider;
      this.identifiersByResource = identifiersByResource;
      this.qualifiers = qualifiers;
      this.queryStringParameters = queryStringParameters;
      this.webApiTransaction = webApiTransaction;
   }


   /**
    * Obtains the {@link HateoasLinkProvider} associated with the request to use when generating 
    * URLs to provide HATEOAS links.
    * 
    * @return the URL provider
    */
   public HateoasLinkProvider getHateoasLinkProvider()
   {
      return this.hateoasLinkProvider;
   }


   /**
    * Obtains the collection of qualified resource identifiers, keyed by resource.
    * 
    * @return The qualified resource identifiers
    */
   public Map<String, QualifiedResourceIdentifiers> getIdentifiersByResource()
   {
      // A live read-only view. A null map given to the constructor makes this throw
      // NullPointerException.
      return Collections.unmodifiableMap(this.identifiersByResource);
   }


   /**
    * Obtains the {@link QualifiedResourceIdentifiers} for the resource requested.
    * 
    * @return the Qualified identifiers; if none or not registered for the resource, returns null
    */
   public QualifiedResourceIdentifiers getIdentifiers(String resource)
   {
      return getIdentifiersByResource() == null ? null :
         getIdentifiersByResource().get(resource);
   }


   /**
    * {@inheritDoc}
    * 
    * @see WebApiRequestMetadataProvider#getPathVariables()
    */
   @Override
   public Map<String, String> getPathVariables()
   {
      // Merges every resource's variables into one new map. When two resources share a name, for
      // example both define "id", only the value put last survives, and which one that is follows
      // the source map's iteration order.
      Map<String, String> pathVariables = new HashMap<>();
      
      // An empty map yields no path variables. A null entry, or null variables from an entry,
      // throws NullPointerException.
      for (QualifiedResourceIdentifiers identifiers : this.identifiersByResource.values())
      {
         pathVariables.putAll(identifiers.getPathVariables());
      }
      
      return pathVariables;
   }


   /**
    * {@inheritDoc}
    * 
    * @see WebApiRequestMetadataProvider#getQualifiers()
    */
   @Override
   public Qualifiers getQualifiers()
   {
      return this.qualifiers;
   }


   /**
    * Obtains the supplied query string parameters, by name.
    * 
    * @return the query string parameters
    */
   public Map<String, String> getQueryStringParameters()
   {
      // A null map given to the constructor makes this throw NullPointerException.
      return Collections.unmodifiableMap(this.queryStringParameters);
   }


   /**
    * {@inheritDoc}
    * 
    * @see WebApiTransaction#getApplicationId()
    */
   @Override
   public String getApplicationId()
   {
      return this.webApiTransaction.getApplicationId();
   }


   /**
    * {@inheritDoc}
    * 
    * @see WebApiTransaction#getRequestorUserId()
    */
   @Override
   public String getRequestorUserId()
   {
      return this.webApiTransaction.getRequestorUserId();
   }


   /**
    * {@inheritDoc}
    * 
    * @see WebApiTransaction#getHostName()
    */
   @Override
   public String getHostName()
   {
      return this.webApiTransaction.getHostName();
   }


   /**
    * {@inheritDoc}
    * 
    * @see WebApiTransaction#getWebApiBaseUrl()
    */
   @Override
   public String getWebApiBaseUrl()
   {
      return this.webApiTransaction.getWebApiBaseUrl();
   }


   /**
    * {@inheritDoc}
    * 
    * @see WebApiTransaction#getTransaction()
    */
   @Override
   public Transaction getTransaction()
   {
      return this.webApiTransaction.getTransaction();
   }


   /**
    * {@inheritDoc}
    * 
    * @see WebApiTransaction#getTransactionId()
    */
   @Override
   public String getTransactionId()
   {
      return this.webApiTransaction.getTransactionId();
   }


   /**
    * {@inheritDoc}
    *
    * @see WebApiTransaction#createChild(java.lang.String)
    */
   @Override
   public WebApiTransaction createChild(String category)
   {
      // The child comes from the wrapped transaction, so it carries none of this context's
      // identifiers, qualifiers or query parameters.
      return this.webApiTransaction.createChild(category);
   }


   /**
    * {@inheritDoc}
    *
    * @see WebApiTransaction#markSuccessful()
    */
   @Override
   public void markSuccessful()
   {
      // Outcome marks go to the wrapped transaction, so this context and that transaction share a
      // single outcome.
      this.webApiTransaction.markSuccessful();
   }


   /**
    * {@inheritDoc}
    *
    * @see WebApiTransaction#markFallout()
    */
   @Override
   public void markFallout()
   {
      this.webApiTransaction.markFallout();
   }


   /**
    * {@inheritDoc}
    *
    * @see WebApiTransaction#markFailure()
    */
   @Override
   public void markFailure()
   {
      this.webApiTransaction.markFailure();
   }
   
   
   /**
    * {@inheritDoc}
    *
    * @see WebApiTransaction#getStubResponseTimeInMillis(String)
    */
   @Override
   public Long getStubResponseTimeInMillis(String category)
   {
      return this.webApiTransaction.getStubResponseTimeInMillis(category);
   }
}
