/*
 * Holds an immutable person or company name read from JSON, where the salutation is itself a
 * code-and-description object and the remaining parts are plain strings.
 */
package com.lanrofen.gateway.spectrumcore.customer.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Name extends BaseJacksonSerializable {

    private final CodeDescription salutation;
    private final String last;
    private final String first;
    private final String middle;
    private final String companyName;

    /**
     * When Jackson builds this object, it first deserializes the nested salutation through that
     * type's own creator constructor and then passes it here with the strings; nothing here
     * requires any part to be present.
     */
    @JsonCreator
    public Name(
            @JsonProperty("salutation")
            CodeDescription salutation,
            @JsonProperty("last")
            String last,
            @JsonProperty("first")
            String first,
            @JsonProperty("middle")
            String middle,
            @JsonProperty("companyName")
            String companyName ) {
        this.salutation = salutation;
        this.last = last;
        this.first = first;
        this.middle = middle;
        this.companyName = companyName;
    }

    public CodeDescription getSalutation() {
        return salutation;
    }

    public String getLast() {
        return last;
    }

    public String getFirst() {
        return first;
    }

    public String getMiddle() {
        return middle;
    }

    public String getCompanyName() {
        return companyName;
    }

}
