/*
 * Holds an instance id and four levels, all nullable, built by Jackson through a constructor whose
 * parameters carry no @JsonProperty.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator

import java.io.Serializable

data class BillingControlArea
@JsonCreator constructor(
    val instanceId: String?,
    val level1: String?,
    val level2: String?,
    val level3: String?,
    val level4: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
