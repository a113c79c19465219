/*
 * Outer wrapper for a JSON body whose single top-level key "getAccountResponse" holds the read
 * result; Jackson unwraps it through the annotated constructor.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetAccountResponseRoot extends BaseJacksonSerializable implements Serializable {

    private final GetAccountResponse getAccountResponse;
    @JsonCreator
    public GetAccountResponseRoot(
            @JsonProperty("getAccountResponse") GetAccountResponse getAccountResponse){
        this.getAccountResponse = getAccountResponse;
    }

    /**
     * Returns null when the "getAccountResponse" key was absent from the JSON.
     */
    public GetAccountResponse getGetAccountResponse() {return getAccountResponse;}
}
