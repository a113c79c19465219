/*
 * Card brands; Jackson by default matches JSON values to these exact names.
 */
package com.lanrofen.gateway.webapi.model

enum class PaymentCardType {
    AmericanExpress,
    Discover,
    MasterCard,
    Visa
}
