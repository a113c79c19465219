/*
 * Carries six nullable address strings bound from JSON by property name; nothing here checks their
 * content, so any of them may be null.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class UnvalidatedAddress
@JsonCreator
constructor(
    @JsonProperty("line1") val line1: String?,
    @JsonProperty("line2") val line2: String?,
    @JsonProperty("city") val city: String?,
    @JsonProperty("territoryCode") val territoryCode: String?,
    @JsonProperty("postalCode") val postalCode: String?,
    @JsonProperty("countryCode") val countryCode: String?
) : Serializable {

    companion object {
        /**
         * Pins the serialization version rather than letting the JVM derive one from the class
         * shape.
         */
        private const val serialVersionUID = 1L
    }
}
