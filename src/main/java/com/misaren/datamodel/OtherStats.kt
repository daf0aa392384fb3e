/*
 * Holds three activity counters and the date they count from.
 */
package com.misaren.datamodel

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Gson reads the three counters from snake_case keys; since uses its field name.
 */
data class OtherStats(
    @SerializedName("reminders_received")
    val remindersReceived: Int,
    @SerializedName("comments_posted")
    val commentsPosted: Int,
    @SerializedName("group_messages_sent")
    val groupMessagesSent: Int,
    val since: Date
)
