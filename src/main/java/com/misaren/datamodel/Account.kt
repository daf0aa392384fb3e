/*
 * Account data whose snake_case JSON keys map to camelCase properties, with createdAt set to the
 * current time when no value is given.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Account(
    val id: Long,
    @SerializedName("created_at") val createdAt: Date = Date(),
    var email: String,
    @SerializedName("first_name") var firstName: String,
    @SerializedName("last_name") var lastName: String
)
