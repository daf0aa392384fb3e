package com.misaren.datamodel

import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class User(
    override var _id: Long?,
    override val id: Long?,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    val email: String
) : ExternalDbModel, Parcelable {

    /**
     * The no-arg form leaves ids and names null and the e-mail empty.
     */
    constructor() : this(null, null, null, null, "")

    // Falls back to the e-mail when no name is set; a first name containing "@" is shown alone
    fun displayName(): String {
        return when {
            TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) -> email
            // Branch order matters: lastName is non-empty here, so !! cannot throw.
            TextUtils.isEmpty(firstName) -> lastName!!
            TextUtils.isEmpty(lastName) -> firstName!!
            firstName!!.contains("@") -> firstName
            else -> firstName + " " + lastName
        }
    }
}
