/*
 * Lets a response type hand out its list of representation items together with the collection
 * limit metadata that belongs to them.
 */
package com.lanrofen.gateway.webapi.logging;

import com.lanrofen.gateway.webapi.limit.CollectionLimitMetadata;
import com.lanrofen.gateway.webapi.rest.ValueObjectRepresentation;

import java.util.List;

public interface ExposesCollectionContent<T extends ValueObjectRepresentation> {
    List<T> getContent();

    CollectionLimitMetadata getLimitMetadata();
}
