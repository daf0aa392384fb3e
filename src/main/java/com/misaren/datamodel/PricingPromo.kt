/*
 * Gson model of a pricing promotion, carrying only an end_date that may be null.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

import java.util.Date

data class PricingPromo(
    @SerializedName("end_date")
    val endDate: Date?
)
