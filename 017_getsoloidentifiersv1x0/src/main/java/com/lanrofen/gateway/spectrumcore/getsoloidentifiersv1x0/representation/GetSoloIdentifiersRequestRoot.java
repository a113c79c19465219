/*
 * Wraps GetSoloIdentifiersRequest under the key getSoloIdentifiersRequest, forming the body that
 * GetSoloIdentifiersServiceInvocation posts and reads account and division from for its error
 * message. Callers build it through the nested Builder from a division and an account. Jackson
 * instead uses the annotated constructor and skips unknown keys.
 */
package com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.representation;

import com.lanrofen.gateway.spectrumcore.getsoloidentifiersv1x0.LibraryInfo;
import com.lanrofen.gateway.webapi.serviceclient.AbstractServiceInvocationRequest;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetSoloIdentifiersRequestRoot extends AbstractServiceInvocationRequest implements Serializable {
    private final GetSoloIdentifiersRequest getSoloIdentifiersRequest;

    @JsonCreator
    public GetSoloIdentifiersRequestRoot(
            @JsonProperty("getSoloIdentifiersRequest") GetSoloIdentifiersRequest getSoloIdentifiersRequest
    ) {
        this.getSoloIdentifiersRequest = getSoloIdentifiersRequest;
    }

    public GetSoloIdentifiersRequest getGetSoloIdentifiersRequest() {
        return getSoloIdentifiersRequest;
    }
    
    protected String librarySignature() {
        return LibraryInfo.getSignature();
    }

    /**
     * Takes both values in its constructor, so build needs no further setup and creates a new
     * request pair on each call.
     */
    public static class Builder {

        private String divisionID;
        private String accountNumber;

        public Builder(String divisionId, String accountNumber) {
            this.divisionID = divisionId;
            this.accountNumber = accountNumber;
        }

        /**
         * Both values pass through unchecked; a null division or account reaches the remote call
         * as given.
         */
        public GetSoloIdentifiersRequestRoot build() {
            return new GetSoloIdentifiersRequestRoot(
                    new GetSoloIdentifiersRequest(
                            divisionID,
                            accountNumber));
        }
    }
}
