/*
 * Links a monetary amount to an optional confirmation; JSON with a missing or null "confirmation"
 * yields a payment without one.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class Payment @JsonCreator constructor (
    @JsonProperty("amount") val amount: MonetaryAmount,
    @JsonProperty("confirmation") val confirmation: PaymentConfirmation?
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = 1
    }

}
