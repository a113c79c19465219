/*
 * Pairs a required BigDecimal amount with a required units string; as a data class its equality
 * uses BigDecimal.equals, so 1.0 and 1.00 are not equal.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable
import java.math.BigDecimal

data class MeasurableAmount
@JsonCreator constructor(
    @JsonProperty
    val amount: BigDecimal,
    @JsonProperty
    val units: String
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
