/*
 * Result of an account update, carrying only the error list read from the JSON "partialErrorList"
 * key.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.lanrofen.gateway.spectrumcore.error.Error;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UpdateAccountResponse extends BaseJacksonSerializable{

    /**
     * Named errors in Java but bound to "partialErrorList" by the constructor and exposed under
     * that name by its getter; null when the key is absent.
     */
    private final List<Error> errors;

    @JsonCreator
    public UpdateAccountResponse(
            @JsonProperty("partialErrorList") List<Error> errors) {
        this.errors = errors;
    }

    public List<Error> getPartialErrorList() {return errors;}
}
