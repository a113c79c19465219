/*
 * Pairs a decimal amount with a currency string; Jackson builds it through the annotated
 * constructor.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import java.math.BigDecimal

data class MonetaryAmount @JsonCreator constructor (
    @JsonProperty("amount") val amount: BigDecimal,
    @JsonProperty("currency") val currency: String
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = 1
    }

}
