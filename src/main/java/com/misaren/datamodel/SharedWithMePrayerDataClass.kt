/*
 * Holds a prayer's id, title, description and sender name; the last two can change.
 */
package com.misaren.datamodel

data class SharedWithMePrayerDataClass(val id: Int, val title: String, var description: String, var sender_name: String)
