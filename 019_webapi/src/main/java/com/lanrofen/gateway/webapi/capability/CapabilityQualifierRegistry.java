package com.lanrofen.gateway.webapi.capability;

import com.lanrofen.gateway.common.domain.WebApiTransaction;
import com.lanrofen.gateway.data.entityqualifier.v1.EntityQualifier;
import com.lanrofen.gateway.webapi.core.WebApiApplicationInfo;
import com.lanrofen.gateway.webapi.qualifier.Qualifier;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * CapabilityQualifierRegistry interacts with a persistence provider to base queries
 * based on qualifiers, typically related to mapping legacy entity qualifiers to new API
 * qualifiers. 
 */
public class CapabilityQualifierRegistry {

    private CapabilityProviderRepository repository;
    private EntityQualifierFilterGroupMatcher filterGroupMatcher;
    
    public CapabilityQualifierRegistry(CapabilityProviderRepository repository, EntityQualifierFilterGroupMatcher filterGroupMatcher) {
        this.repository = repository;
        this.filterGroupMatcher = filterGroupMatcher;
    }

    /**
     * Returns the qualifiers advertised for the implementation by the capability provider
     * 
     * @return the advertised qualifiers
     */
    public Qualifiers findAdvertizedQualifiers(WebApiApplicationInfo webApiApplicationInfo) {
        // Lookup is keyed by the implementation name from the application info.
        return new Qualifiers(repository.findQualifiersForImplementation(webApiApplicationInfo.getImplementation()));
    }
    

    /**
     * Returns the legacy entity qualifiers for the given resource, optionally limited to those having the given filter.
     * 
     * @return the legacy entity qualifiers for the given resource and filter
     */
    public Qualifiers findEntityQualifiers(String resource, List<String> filters, WebApiTransaction webApiTransaction) {
        // Fetches every entity qualifier for the resource, then narrows them by filters. Null
        // filters keep them all.
        List<EntityQualifier> repositoryEntityQualifiers = this.repository.findEntityQualifiersForResource(resource, webApiTransaction);
        List<EntityQualifier> filteredEntityQualifiers = filterGroupMatcher.filterQualifiers(repositoryEntityQualifiers, filters);
        // Only name, value and biller flag carry over to Qualifier; filter groups are dropped
        // after matching.
        List<Qualifier> qualifiers = filteredEntityQualifiers.stream()
                .map(eq -> new Qualifier(eq.getName(), eq.getValue(), eq.isBiller()))
                .collect(Collectors.toList());
        return new Qualifiers(qualifiers);
    }

    
    /**
     * @deprecated masks Qualifier objects to return String names only
     * @return a Set of biller qualifier names
     */
    @Deprecated
    public Set<String> getBillerQualifierNames() {
        // Collected into a Set, so duplicate qualifier names collapse into one.
        return repository.getBillerEntityQualifiers().stream()
                .map(Qualifier::getName)
                .collect(Collectors.toSet());
    }

}
