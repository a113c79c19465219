/*
 * Describes a card by type, number, holder name and expiry month and year, all non-null; expiry
 * parts stay strings, so no date format is enforced here.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PaymentCard @JsonCreator constructor (
    @JsonProperty("type") val type: PaymentCardType,
    @JsonProperty("number") val number: String,
    @JsonProperty("nameOnCard") val nameOnCard: String,
    @JsonProperty("expirationMonth") val expirationMonth: String,
    @JsonProperty("expirationYear") val expirationYear: String
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = 1
    }

}
