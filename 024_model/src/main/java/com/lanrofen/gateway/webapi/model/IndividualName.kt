/*
 * Immutable person name for Jackson: givenName and familyName are required, while the middle
 * initial, prefix and suffix may be null.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class IndividualName
@JsonCreator constructor(
    @JsonProperty
    val givenName: String,
    @JsonProperty
    val middleNameInitial: String?,
    @JsonProperty
    val familyName: String,
    @JsonProperty
    val prefix: String?,
    @JsonProperty
    val suffix: String?
) : Serializable {
    companion object {
        /**
         * Pinned Java serialization version id.
         */
        private const val serialVersionUID = 1L
    }
}
