/*
 * Pairs a name with a value in a serializable record bound from JSON. Kotlin rejects null for
 * either at construction, and the companion constants give fixed name strings for callers to match
 * against or build with.
 */
package com.lanrofen.gateway.webapi.model.representations

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class QualifiedIdentifier
@JsonCreator
constructor(
    @JsonProperty val name: String,
    @JsonProperty val value: String
) : Serializable {
    companion object {

        const val LEGACY_MSO_QUALIFIER_NAME = "legacyMso"

        const val SYSTEM_DESIGNATOR_QUALIFIER_NAME = "systemDesignator"

        const val SYSTEM_INSTANCE_QUALIFIER_NAME = "systemInstanceId"

        const val ENTITY_ID_NAME = "entityId"

        private const val serialVersionUID = 1L
    }
}
