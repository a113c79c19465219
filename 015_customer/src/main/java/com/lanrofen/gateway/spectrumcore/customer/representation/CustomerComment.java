/*
 * Holds one immutable comment taken from JSON as an index and its text, both kept as strings.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CustomerComment extends BaseJacksonSerializable {

    private final String commentIndex;
    private final String commentText;

    /**
     * Jackson binds both values by property name; the index is stored as given, with no parsing or
     * range check.
     */
    @JsonCreator
    public CustomerComment(
            @JsonProperty("commentIndex")
            String commentIndex,
            @JsonProperty("commentText")
            String commentText ) {
        this.commentIndex = commentIndex;
        this.commentText = commentText;
    }

    public String getCommentIndex() {
        return commentIndex;
    }

    public String getCommentText() {
        return commentText;
    }

}
