/*
 * Outer wrapper for a JSON body whose single top-level key "updateAccountResponse" holds the
 * update result; Jackson unwraps it through the annotated constructor.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UpdateAccountResponseRoot extends BaseJacksonSerializable implements Serializable {

    private final UpdateAccountResponse updateAccountResponse;

    @JsonCreator
    public UpdateAccountResponseRoot(
            @JsonProperty("updateAccountResponse") UpdateAccountResponse updateAccountResponse){
        this.updateAccountResponse = updateAccountResponse;
    }

    /**
     * Returns null when the key was missing, so callers need to check it before reading the error
     * list.
     */
    public UpdateAccountResponse getUpdateAccountResponse() {return updateAccountResponse;}
}
