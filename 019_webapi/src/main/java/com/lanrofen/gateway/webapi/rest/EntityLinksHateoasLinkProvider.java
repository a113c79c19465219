/*
 * Adapts Spring HATEOAS EntityLinks to HateoasLinkProvider. EntityLinks gives the collection or
 * item href for the configured entity class, and that href goes to a caller-supplied function that
 * builds the AtomLink list. One constructor takes one-argument functions that get only the href.
 * The other takes two-argument functions that also get the request metadata. Each constructor
 * leaves the other pair of functions null.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.AtomLink;

import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.springframework.hateoas.server.EntityLinks;

public class EntityLinksHateoasLinkProvider implements HateoasLinkProvider {

    private EntityLinks entityLinks;
    private Class<?> entityClass;
    private String entityResourceName;
    /**
     * Only the pair set by the chosen constructor is non-null; the getters test the bi-function
     * first to tell which pair is in use.
     */
    private Function<String, List<AtomLink>> collectionFunction;
    private Function<String, List<AtomLink>> itemFunction;
    private BiFunction<String, WebApiRequestMetadataProvider, List<AtomLink>> collectionBiFunction;
    private BiFunction<String, WebApiRequestMetadataProvider, List<AtomLink>> itemBiFunction;

    public EntityLinksHateoasLinkProvider(EntityLinks entityLinks, Class<?> entityClass, String entityResourceName,
            Function<String, List<AtomLink>> collectionFunction, Function<String, List<AtomLink>> itemFunction) {
        this.entityLinks = entityLinks;
        this.entityClass = entityClass;
        this.entityResourceName = entityResourceName;
        this.collectionFunction = collectionFunction;
        this.itemFunction = itemFunction;
    }

    public EntityLinksHateoasLinkProvider(EntityLinks entityLinks, Class<?> entityClass, String entityResourceName,
            BiFunction<String, WebApiRequestMetadataProvider, List<AtomLink>> collectionBiFunction,
            BiFunction<String, WebApiRequestMetadataProvider, List<AtomLink>> itemBiFunction) {
        this.entityLinks = entityLinks;
        this.entityClass = entityClass;
        this.entityResourceName = entityResourceName;
        this.collectionBiFunction = collectionBiFunction;
        this.itemBiFunction = itemBiFunction;
    }

    @Override
    public List<AtomLink> getCollectionLinks(WebApiRequestMetadataProvider webApiRequestMetadataProvider) {
        String collectionHref = entityLinks.linkToCollectionResource(entityClass).getHref();
        if (collectionBiFunction != null) {
            return collectionBiFunction.apply(collectionHref, webApiRequestMetadataProvider);
        } else {
            return collectionFunction.apply(collectionHref);
        }
    }

    @Override
    public List<AtomLink> getItemLinks(WebApiRequestMetadataProvider webApiRequestMetadataProvider) {

        // With no path variables there is no item id, so no item links are built.
        if (webApiRequestMetadataProvider.getPathVariables().isEmpty()) {
            return Collections.emptyList();
        }
        // The item id is read from the path variable named after the resource, e.g. resource name
        // "order" gives key "orderId".
        String itemPathVariableKey = entityResourceName + "Id";

        // If other path variables exist but this key does not, itemId is null and is still passed
        // to linkToItemResource.
        String itemId = webApiRequestMetadataProvider.getPathVariables().get(itemPathVariableKey);
        String itemHref = entityLinks.linkToItemResource(entityClass, itemId).getHref();
        if (itemBiFunction != null) {
            return itemBiFunction.apply(itemHref, webApiRequestMetadataProvider);
        } else {
            return itemFunction.apply(itemHref);
        }
    }
}
