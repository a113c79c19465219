/*
 * Serializable collection resource holding items, links, optional limit metadata and an optional
 * message. Jackson builds it through the annotated constructor when reading JSON. Items are copied
 * into the instance's own list, and links go to the inherited addLinks.
 */
package com.lanrofen.gateway.webapi.rest;

import com.lanrofen.gateway.common.domain.AtomLink;
import com.lanrofen.gateway.webapi.limit.CollectionLimitMetadata;
import com.lanrofen.gateway.webapi.logging.ExposesCollectionContent;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestCollection<T extends ValueObjectRepresentation> extends AbstractValueObject
        implements ExposesCollectionContent<T> {

    private final List<T> content = new ArrayList<>();
    private final CollectionLimitMetadata limitMetadata;
    private final String message;

    @JsonCreator
    public RestCollection(@JsonProperty("content") final List<T> content,
                          @JsonProperty("links") final List<AtomLink> links,
                          @JsonProperty("limitMetadata") final CollectionLimitMetadata limitMetadata,
                          @JsonProperty("message") final String message) {
        // Null content leaves the collection empty instead of failing.
        if (content != null) {
            this.content.addAll(content);
        }
        addLinks(links);
        this.limitMetadata = limitMetadata;
        this.message = message;
    }

    @Override
    public List<T> getContent() {
        // The view blocks changes through it but reflects the internal list.
        return Collections.unmodifiableList(content);
    }

    /**
     * Left out of the JSON output when null.
     */
    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public CollectionLimitMetadata getLimitMetadata() {
        return limitMetadata;
    }

    /**
     * Left out of the JSON output when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getMessage() {
        return message;
    }
}
