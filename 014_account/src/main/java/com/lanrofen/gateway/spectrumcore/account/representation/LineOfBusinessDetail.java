/*
 * Immutable pair of a coded type and a coded status, both CodeDescription values, read by Jackson
 * from the "type" and "status" keys of a JSON object.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LineOfBusinessDetail extends BaseJacksonSerializable {

    private final CodeDescription type;
    private final CodeDescription status;

    /**
     * Either key may be absent, which leaves that field null.
     */
    @JsonCreator
    public LineOfBusinessDetail(
            @JsonProperty("type") CodeDescription type,
            @JsonProperty("status") CodeDescription status) {
        this.type = type;
        this.status = status;
    }

    public CodeDescription getType() {
        return type;
    }
    public CodeDescription getStatus() {
        return status;
    }
}
