/*
 * Pairs a product ID with an active flag and a nullable token.
 */
package com.misaren.datamodel

data class SubscriptionObject(
    var productId: String,
    var is_active: Boolean,
    var subscriptionIdOrPurchaseToken: String?)
