/*
 * Immutable postal address built by Jackson through the annotated constructor; line2 and
 * countryCode may be null, and every other field is required.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class Address
@JsonCreator constructor(
    @JsonProperty
    val line1: String,
    @JsonProperty
    val line2: String?,
    @JsonProperty
    val city: String,
    @JsonProperty
    val territoryCode: String,
    @JsonProperty
    val postalCode: String,
    @JsonProperty
    val countryCode: String?
) : Serializable {
    companion object {
        /**
         * Pinned Java serialization version id.
         */
        private const val serialVersionUID = 1L
    }
}
