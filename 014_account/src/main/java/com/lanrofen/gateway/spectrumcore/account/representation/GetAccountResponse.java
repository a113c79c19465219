/*
 * Immutable result of an account read, built by Jackson from a JSON object whose "account" and
 * "sourceSystemTimeZone" keys feed the constructor; a missing key leaves its field null.
 */
package com.lanrofen.gateway.spectrumcore.account.representation;

import com.lanrofen.gateway.data.common.BaseJacksonSerializable;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetAccountResponse extends BaseJacksonSerializable{

    private final GetAccount account;
    /**
     * Kept as the raw string received; nothing here parses it or checks that it names a zone.
     */
    private final String sourceSystemTimeZone;

    @JsonCreator
    public GetAccountResponse(
            @JsonProperty("account") GetAccount account,
            @JsonProperty("sourceSystemTimeZone") String sourceSystemTimeZone) {
        this.account = account;
        this.sourceSystemTimeZone = sourceSystemTimeZone;
    }

    public GetAccount getAccount() {return account;}
    public String getSourceSystemTimeZone() {return sourceSystemTimeZone;}
}
