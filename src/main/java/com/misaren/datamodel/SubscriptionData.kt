/*
 * Response wrapper with a message, a success flag and a nullable subscription list.
 */
package com.misaren.datamodel

data class SubscriptionData(
    var message: String,
    var subscriptions: List<SubscriptionObject>?,
    var success:Boolean
)
