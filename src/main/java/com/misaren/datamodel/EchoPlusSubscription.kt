/*
 * Holds a subscription's status, read from JSON keys such as is_active and expiration_date, and is
 * Parcelable so it can be passed in a Bundle or Intent.
 */
package com.misaren.datamodel

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.Date

@Parcelize
data class EchoPlusSubscription(
        @SerializedName("is_active")
        val isActive: Boolean,
        @SerializedName("has_expired")
        val hasExpired: Boolean,
        @SerializedName("sku")
        val sku: String?,
        @SerializedName("product_id")
        val productId: String?,
        @SerializedName("expiration_date")
        val expirationDate: Date?) : Parcelable
