/*
 * Entity base that keeps one QualifiedResourceIdentifiers per resource name and derives its id,
 * qualifiers, path variables and equality from them. The subclass's getResourceName picks the
 * entry that serves as the entity's own identity, while every entry contributes path variables.
 * Identifiers are stored through identifyByResource or identify. Until the entity's own entry
 * exists, the id is null and the qualifiers fall back to the parent's empty set. The backing
 * ConcurrentHashMap does not accept null keys or values.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.webapi.identifier.QualifiedResourceIdentifiers;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Abstract Entity Representation Class that supports multiple identifiers 
 */
public abstract class AbstractResourceIdentifiersEntity extends AbstractValueObject implements EntityRepresentation {

    private final ConcurrentHashMap<String,QualifiedResourceIdentifiers> identifiersByResource = new ConcurrentHashMap<>();
    
    protected abstract String getResourceName();

    @Override
    public String getId() {
        // Returns null until identifiers have been stored under the name from getResourceName.
        return getIdentifiers() == null ? null : getIdentifiers().getId();
    }
    
    @Override
    @JsonIgnore
    public QualifiedResourceIdentifiers getIdentifiers() {
        return identifiersByResource.get(getResourceName());
    }

    protected QualifiedResourceIdentifiers getIdentifiersByResource(String resourceName) {
        return identifiersByResource.get(resourceName);
    }
    
    protected void identifyByResource(String resourceName, QualifiedResourceIdentifiers identifiers) {
        if (identifiers == null) {
            throw new IllegalArgumentException("Identifiers are missing for resource " + resourceName);
        }
        // Replaces any identifiers stored earlier under the same resource name.
        identifiersByResource.put(resourceName, identifiers);
    }
    
    public void identify(Map<String,QualifiedResourceIdentifiers> identifiersByResource) {
        // Merges the given entries and overwrites those with the same resource name;
        // ConcurrentHashMap.putAll throws if a key or value is null.
        this.identifiersByResource.putAll(identifiersByResource);
    }
    
    @Override
    @JsonIgnore
    public Map<String, String> getPathVariables() {
        // The parent supplies a fresh empty map, and each resource's path variables are merged
        // into it; when two resources share a variable name, the last one iterated wins, and the
        // concurrent map does not fix that order.
        Map<String,String> pathVariables = super.getPathVariables();
        
        for (QualifiedResourceIdentifiers identifiers : identifiersByResource.values()) {
            pathVariables.putAll(identifiers.getPathVariables());
        }
        return pathVariables;
    }
    
    /**
     * Gets the set of business identifiers associated to the resource's unique identifier.
     */
    @Override
    @JsonIgnore
    public Qualifiers getQualifiers() {
        return getIdentifiers() == null ? super.getQualifiers() : getIdentifiers().getQualifiers();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AbstractResourceIdentifiersEntity) {
            // Only the id is compared, so entities of different subclasses with the same id are
            // equal, and two entities with no id (both null) are equal as well.
            return new EqualsBuilder().append(getId(), ((AbstractResourceIdentifiersEntity)obj).getId()).build();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hash comes from the id alone, which keeps it consistent with equals.
        return new HashCodeBuilder().append(getId()).build();
    }
}
