/*
 * Carries a response's message, success flag and error text, and any of them may be null.
 */
package com.misaren.datamodel

data class RequestLinkResponseDataClass(
    var message: String?,
    var success: Boolean?,
    var error: String?
)
