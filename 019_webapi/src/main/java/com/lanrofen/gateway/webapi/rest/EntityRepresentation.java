package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.identifier.ResourceIdentifiers;

import org.springframework.hateoas.Identifiable;

/**
 * Interface for REST resources that have an Id which is used for finding a single occurrence of this
 * resource.
 *
 */
public interface EntityRepresentation extends Identifiable<String>, ValueObjectRepresentation {

    /**
     * Redeclared to fix the Identifiable id type as String.
     */
    @Override
    String getId();
    
    ResourceIdentifiers getIdentifiers();
}
