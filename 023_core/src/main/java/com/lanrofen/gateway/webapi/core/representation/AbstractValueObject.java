package com.lanrofen.gateway.webapi.core.representation;

import com.lanrofen.gateway.webapi.core.transaction.WebApiTransaction;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base class for Web API representation type entities, uses reflection to determine equality,
 * but maintains a {@link Set} for links which is excluded from the reflection process.
 * 
 */
public abstract class AbstractValueObject {

	/**
	 * Keeps links in the order they were added. AtomLink equality uses rel only, so adding a
	 * second link with a rel already present is ignored and the first link stays.
	 */
	private final Set<AtomLink> links = new LinkedHashSet<>();

	/**
	 * Returns the set of {@link AtomLink}s added to this object as an
	 * unmodifiable set.
	 **/
	public Set<AtomLink> getLinks() {
		return Collections.unmodifiableSet(links);
	}
	
	/**
	 * When we expose a REST entity which needs links (identifiable REST objects, and collections in particular),
	 * this method must be invoked to generate the links relative to the base URI of the API endpoint.
	 */
    public abstract void createLinks(WebApiTransaction webApiTransaction);
    
    /**
     * Helper to store a link on the object's links collection.
     */
	protected void addLink(AtomLink link) {
		this.links.add(link);
	}

    @Override
    public boolean equals(Object obj) {
        // Links are excluded, so two objects with the same field values are equal whether or not
        // createLinks has run. hashCode excludes the same field to stay consistent with equals.
        return EqualsBuilder.reflectionEquals(this, obj, "links");
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this, "links");
    }
	
}
