/*
 * Carries a payment result message, an optional link and a success flag.
 */
package com.misaren.datamodel

data class PaymentLink(
        var message: String,
        var link: String?,
        var success: Boolean
)
