/*
 * Holds one shared prayer decoded from JSON, mapping snake_case keys to properties and reading
 * tags from a loosely typed field.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName
import java.util.Date

data class SharedPrayerData(
    val id: Long,
    val title: String,
    val description: String,
    val status: PrayerStatus,
    val user_id: Long? = null,
    @SerializedName("created_at")
    val createdAt: Date,
    @SerializedName("updated_at")
    val updatedAt: Date  = createdAt,
    @SerializedName("answered_at")
    val answeredAt: Date? = null,
    @SerializedName("tags")
    private var tagsRaw: Any? = null
)  {

    var type: PrayerType = PrayerType.SHARED
    /**
     * A tags value that is a JSON string gives an empty list; a list is passed through as strings.
     */
    val tags: List<String> get() = when (tagsRaw) {
        is String -> listOf()
        is List<*> -> tagsRaw as List<String>
        else -> listOf()
    }
}
