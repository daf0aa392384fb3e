/*
 * Sort options for prayers, which Gson reads and writes as the text in each SerializedName.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName

enum class PrayerSortOrder {
    @SerializedName("manual")
    MANUAL,
    @SerializedName("shuffle")
    SHUFFLE,
    @SerializedName("alphabetical")
    ALPHABETICAL,
    /**
     * Gson uses the annotated text, spaces included, in place of the constant name, so JSON must
     * match it exactly.
     */
    @SerializedName("newest to oldest")
    NEWEST_TO_OLDEST,
    @SerializedName("oldest to newest")
    OLDEST_TO_NEWEST
}
