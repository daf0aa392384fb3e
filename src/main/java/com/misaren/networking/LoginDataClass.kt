/*
 * Carries an email, password, device name and device type as one value.
 */
package com.misaren.networking

data class LoginDataClass(
    val email: String,
    val password: String,
    val device_name: String,
    val device_type: String
)
