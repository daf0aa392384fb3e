/*
 * Declares a single callback that receives a message as plain text.
 */
package com.misaren.controller

interface MessageListener {
    fun onMessageReceived(message: String)
}
