/*
 * Base for REST representations that carries an insertion-ordered set of Atom links, plus empty
 * path variables and qualifiers that subclasses can override. Equality and hashing compare all
 * fields by reflection except links, so adding or removing links never changes whether two objects
 * are equal.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.AtomLink;
import com.lanrofen.gateway.webapi.qualifier.Qualifiers;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base value object representation of a REST API resource.
 *
 */
public abstract class AbstractValueObject implements Serializable, ValueObjectRepresentation {

    private final Set<AtomLink> links = new LinkedHashSet<>();
    
    @Override
    public Set<AtomLink> getLinks() {
        // Read-only view of the live set; changes go through addLinks and deleteLink.
        return Collections.unmodifiableSet(links);
    }

    @Override
    public void addLinks(Collection<AtomLink> links) {
        // LinkedHashSet keeps first-added order and ignores links already present by equals.
        this.links.addAll(links);
    }

    @Override
    public void deleteLink(String rel) {
        // Removes every link whose rel matches, ignoring case.
        links.removeIf(link -> link.getRel().equalsIgnoreCase(rel));
    }

    @Override
    @JsonIgnore
    public Map<String, String> getPathVariables() {
        // Returns a new mutable map on each call, so subclasses can add entries to the result.
        return new HashMap<>();
    }
    
    /**
     * Gets the set of business identifiers associated to the resource.
     */
    @Override
    @JsonIgnore
    public Qualifiers getQualifiers() {
        return Qualifiers.none();
    }

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj, "links");
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, "links");
    }
}
