/*
 * Creates HateoasLinkProvider instances backed by EntityLinks. The overload chosen decides whether
 * the provider's link functions get only the href or also the request metadata. Both narrow
 * entityClass to WebApiRequestMetadataProvider subtypes, although the provider itself accepts any
 * class.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.AtomLink;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.springframework.hateoas.server.EntityLinks;

public class EntityLinksHateoasLinkProviderFactory {

    public HateoasLinkProvider create(EntityLinks entityLinks,
            Class<? extends WebApiRequestMetadataProvider> entityClass, String entityResourceName,
            Function<String, List<AtomLink>> collectionFunction, Function<String, List<AtomLink>> itemFunction) {
        return new EntityLinksHateoasLinkProvider(entityLinks, entityClass, entityResourceName, collectionFunction,
                itemFunction);
    }

    public HateoasLinkProvider create(EntityLinks entityLinks,
            Class<? extends WebApiRequestMetadataProvider> entityClass, String entityResourceName,
            BiFunction<String, WebApiRequestMetadataProvider, List<AtomLink>> collectionBiFunction,
            BiFunction<String, WebApiRequestMetadataProvider, List<AtomLink>> itemBiFunction) {
        return new EntityLinksHateoasLinkProvider(entityLinks, entityClass, entityResourceName, collectionBiFunction,
                itemBiFunction);
    }
}
