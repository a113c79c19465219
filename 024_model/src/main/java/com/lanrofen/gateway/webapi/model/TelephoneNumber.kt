/*
 * Splits a telephone number into country code, area code, exchange, line number, extension and
 * type; only area code, exchange and line number are non-null, so JSON missing one fails
 * construction.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class TelephoneNumber @JsonCreator constructor (
    @JsonProperty("countryCode") val countryCode: String?,
    @JsonProperty("areaCode") val areaCode: String,
    @JsonProperty("exchange") val exchange: String,
    @JsonProperty("lineNumber") val lineNumber: String,
    @JsonProperty("extension") val extension: String?,
    @JsonProperty("type") val type: String?
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = 1
    }

}
