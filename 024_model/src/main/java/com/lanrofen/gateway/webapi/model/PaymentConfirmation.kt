/*
 * Pairs a required token with an optional message; Payment holds one of these, or null when there
 * is none.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PaymentConfirmation @JsonCreator constructor (
    @JsonProperty("token") val token: String,
    @JsonProperty("message") val message: String?
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = 1
    }

}
