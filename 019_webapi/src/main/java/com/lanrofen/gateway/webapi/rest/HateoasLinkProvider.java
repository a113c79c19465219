/*
 * Supplies the links for a whole collection, or for one item, from that request's metadata.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.AtomLink;

import java.util.List;

public interface HateoasLinkProvider {

    List<AtomLink> getCollectionLinks(WebApiRequestMetadataProvider webApiRequestMetadataProvider);

    List<AtomLink> getItemLinks(WebApiRequestMetadataProvider webApiRequestMetadataProvider);

}
