package com.lanrofen.gateway.common.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A link with a relation, a target and an optional media type and title. Equality and hashing use
 * only rel, so two links with the same relation and different targets count as equal, and a hash
 * set keeps one link per relation.
 */
public class AtomLink implements Serializable {

    public static final String REL_SELF = "self";
    public static final String REL_CREATE = "create";
    public static final String REL_DELETE = "delete";
    public static final String REL_UPDATE = "update";

    private String rel;
    private String href;

    /**
     * Left out of the JSON when null, so links built with the two-argument constructor serialize
     * without type or title.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String type;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String title;

    @SuppressWarnings("unused")
    AtomLink() {
        // for serialization frameworks
    }

    /**
     * Construct an {@link AtomLink} from the required fields
     *
     * @param rel  the link relationship
     * @param href the link target address
     */
    public AtomLink(String rel, String href) {
        // Type and title stay null and are therefore dropped from the serialized output.
        this(rel, href, null, null);
    }

    /**
     * Construct an {@link AtomLink} from all field
     *
     * @param rel   the link relationship
     * @param href  the link target address
     * @param type  the link media type
     * @param title the link title
     */
    @JsonCreator
    public AtomLink(
            @JsonProperty("rel") String rel,
            @JsonProperty("href") String href,
            @JsonProperty("type") String type,
            @JsonProperty("title") String title) {
        super();
        this.rel = rel;
        this.href = href;
        this.type = type;
        this.title = title;
    }


    public String getRel() {
        return rel;
    }


    public String getHref() {
        return href;
    }


    public String getType() {
        return type;
    }


    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof check and gives false. The href, type and title are
        // not compared.
        if (!(obj instanceof AtomLink))
            return false;
        return new EqualsBuilder().append(this.rel, ((AtomLink) obj).rel).build();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.rel).build();
    }

    @Override
    public String toString() {
        // Lists every field, including href, even though equality looks at rel alone.
        return ToStringBuilder.reflectionToString(this);
    }
}
