package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.AtomLink;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

/**
 * Interface for REST resources exposed by the Gateway. In addition this
 * interface enforces "rel - link" functionalities.
 *
 */
public interface ValueObjectRepresentation extends Serializable, WebApiRequestMetadataProvider {

    /**
     * Returns all previously added {@link AtomLink} instances.
     *
     * @return all previously added {@link AtomLink}s.
     */
    Set<AtomLink> getLinks();

    /**
     * Add all given {@link AtomLink}s to the value object.
     */
    void addLinks(Collection<AtomLink> links);

    /**
     * Takes a rel string, so callers address links by relation name rather than by AtomLink
     * instance.
     */
    void deleteLink(String rel);
}
