package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.identifier.ResourceIdentifiers;

/**
 * Interface for REST resources that have an Id which is used for finding a single occurrence of this
 * resource.
 *
 */
public interface EntityRepresentation extends ValueObjectRepresentation {

    String getId();
    
    ResourceIdentifiers getIdentifiers();
}
