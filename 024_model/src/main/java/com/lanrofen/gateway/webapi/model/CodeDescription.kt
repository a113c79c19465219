/*
 * Open class pairing a required code and description with an optional long description, built by
 * Jackson through its constructor.
 */
package com.lanrofen.gateway.webapi.model

import com.fasterxml.jackson.annotation.JsonCreator

import java.io.Serializable

open class CodeDescription @JsonCreator constructor(
    val code: String,
    val description: String,
    val longDescription: String?
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }
}
