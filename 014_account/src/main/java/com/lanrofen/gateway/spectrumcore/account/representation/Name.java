/*
 * Immutable name record read by Jackson from a JSON object, with a coded salutation, separate
 * last, first and middle strings, and a companyName. No field depends on another, so any subset
 * may be filled and the rest left null.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Name extends BaseJacksonSerializable{

    private final CodeDescription salutation;
    private final String last;
    private final String first;
    private final String middle;
    private final String companyName;


    /**
     * Parameters run salutation, last, first, middle, companyName, so a direct call must pass last
     * before first.
     */
    @JsonCreator
    public Name(
            @JsonProperty("salutation") CodeDescription salutation,
            @JsonProperty("last") String last,
            @JsonProperty("first") String first,
            @JsonProperty("middle") String middle,
            @JsonProperty("companyName") String companyName) {
        this.salutation = salutation;
        this.last = last;
        this.first = first;
        this.middle = middle;
        this.companyName = companyName;
    }

    public CodeDescription getSalutation() {return salutation;}
    public String getLast() {return last;}
    public String getFirst() {return first;}
    public String getMiddle() {return middle;}
    public String getCompanyName() {return companyName;}
}
