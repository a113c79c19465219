/*
 * Assembles the per-request CapabilityContext from three collaborators: a HATEOAS link provider
 * built for the transaction and request, qualifiers read from the request's service registry
 * query, and a map of qualified resource identifiers derived from the path and matrix variables.
 * The qualifiers must be loaded before the identifier map because that map is built from them. The
 * transaction, qualifiers and raw query string parameters are then handed to the context as they
 * are.
 */
package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.webapi.identifier.IdentifierPathVariableNames;
import com.lanrofen.gateway.webapi.identifier.QualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.lanrofen.gateway.webapi.rest.ApiClientHateoasLinkProviderFactory;
import com.lanrofen.gateway.webapi.rest.HateoasLinkProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CapabilityContextFactory {

    private QualifiersLoader qualifiersLoader;
    private QualifiedResourceIdentifiersLoader qualifiedResourceIdentifiersLoader;
    private ApiClientHateoasLinkProviderFactory hateoasLinkProviderFactory;

    public CapabilityContextFactory(QualifiersLoader qualifiersLoader, QualifiedResourceIdentifiersLoader qualifiedResourceIdentifiersLoader, ApiClientHateoasLinkProviderFactory hateoasLinkProviderFactory) {
        this.qualifiersLoader = qualifiersLoader;
        this.qualifiedResourceIdentifiersLoader = qualifiedResourceIdentifiersLoader;
        this.hateoasLinkProviderFactory = hateoasLinkProviderFactory;
    }

    public CapabilityContext create(WebApiTransaction webApiTransaction, HttpServletRequest request, Map<String,String> pathVariables, Map<String,String> matrixVariables, IdentifierPathVariableNames identifierPathVariableNames, Map<String,String> queryStringParameters) {
        HateoasLinkProvider hateoasLinkProvider = hateoasLinkProviderFactory.create(webApiTransaction, request);
        Qualifiers qualifiers = qualifiersLoader.loadFromServiceRegistryQuery(request);
        // Each entry pairs a resource key with its identifiers, resolved against the qualifiers
        // just loaded. Reordering these two calls would leave that input undefined.
        Map<String, QualifiedResourceIdentifiers> identifiersByResource = qualifiedResourceIdentifiersLoader.buildMapOfIdentifiersByResource(
                pathVariables, matrixVariables, identifierPathVariableNames, qualifiers, webApiTransaction);
        
        return new CapabilityContext(hateoasLinkProvider, identifiersByResource, qualifiers, queryStringParameters, webApiTransaction);
    }

}
