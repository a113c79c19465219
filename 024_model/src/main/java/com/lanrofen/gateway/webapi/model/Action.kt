/*
 * Immutable action descriptor: a required name with optional title, message and AtomLink, built by
 * Jackson through its constructor.
 */
package com.lanrofen.gateway.webapi.model

import com.lanrofen.gateway.common.domain.AtomLink
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class Action
@JsonCreator
constructor(
    @JsonProperty
    val name: String,
    @JsonProperty
    val title: String?,
    @JsonProperty
    val message: String?,
    @JsonProperty
    val link: AtomLink?
) : Serializable {
    companion object {
        /**
         * Pinned Java serialization version id.
         */
        private const val serialVersionUID = 1L
    }
}
