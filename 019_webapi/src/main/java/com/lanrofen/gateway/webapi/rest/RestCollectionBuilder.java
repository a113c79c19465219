/*
 * Fluent builder for RestCollection; every setter is optional and they may be called in any order.
 * build first fetches the collection links, then adds item links to each supplied item, and then
 * constructs the collection. The items passed in are changed in place, because links are added to
 * them directly.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.AtomLink;
import com.lanrofen.gateway.webapi.limit.CollectionLimitMetadata;

import java.util.ArrayList;
import java.util.List;

public class RestCollectionBuilder<T extends ValueObjectRepresentation> {

    private List<T> items;
    private HateoasLinkProvider hateoasLinkProvider;
    private WebApiRequestMetadataProvider webApiRequestMetadataProvider;
    private CollectionLimitMetadata limitMetadata;
    private String message;

    public RestCollectionBuilder<T> withItems(List<T> items) {
        this.items = items;
        return this;
    }

    public RestCollectionBuilder<T> withHateoasLinkProvider(HateoasLinkProvider hateoasLinkProvider) {
        this.hateoasLinkProvider = hateoasLinkProvider;
        return this;
    }

    public RestCollectionBuilder<T> withWebApiRequestMetadataProvider(
            WebApiRequestMetadataProvider webApiRequestMetadataProvider) {
        this.webApiRequestMetadataProvider = webApiRequestMetadataProvider;
        return this;
    }

    public RestCollectionBuilder<T> withLimitMetadata(CollectionLimitMetadata limitMetadata) {
        this.limitMetadata = limitMetadata;
        return this;
    }

    public RestCollectionBuilder<T> withMessage(String message) {
        this.message = message;
        return this;
    }

    public RestCollection<T> build() {
        // Collection links need both the provider and the request metadata; if either is missing,
        // the collection gets an empty link list.
        List<AtomLink> collectionLinks = retrieveCollectionLinks();

        addLinksToEachItem();

        return new RestCollection<>(items, collectionLinks, limitMetadata, message);
    }

    private List<AtomLink> retrieveCollectionLinks() {
        if (hateoasLinkProvider == null || webApiRequestMetadataProvider == null) {
            return new ArrayList<>();
        }

        return hateoasLinkProvider.getCollectionLinks(webApiRequestMetadataProvider);
    }

    private void addLinksToEachItem() {
        // Item links need only the provider, because each item is itself a
        // WebApiRequestMetadataProvider.
        if (items == null || hateoasLinkProvider == null) {
            return;
        }

        for (T item : items) {
            // The item is passed as the metadata, so its own path variables and qualifiers drive
            // its links.
            item.addLinks(hateoasLinkProvider.getItemLinks(item));
        }
    }
}
