/*
 * Holds a reminder's schedule, meaning its first time, its repeat rule and any upcoming dates, and
 * turns it into an English sentence. repeatDescription picks one date and formats it with a
 * pattern chosen by repeatType. A WEEKLY reminder next due Tuesday at 14:05 reads "Weekly on
 * Tuesday at 2:05 PM". All formatters use the device's default time zone.
 */
package com.misaren.datamodel

import com.misaren.extensions.dayOfWeekOfMonth
import com.misaren.util.NumberSuffixAppender
import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class Reminder(
        override var _id: Long?,
        override val id: Long,
        @SerializedName("obj_id") val objectId: Long?,
        @SerializedName("obj_type") val objectType: ObjectType?,
        @SerializedName("tag") val tag: String?,
        @SerializedName("reminder_at") val reminderAt: Date,
        @SerializedName("repeat_type") val repeatType: RepeatType,
        @SerializedName("upcoming_occurrences") val upcomingOccurrences: List<Date> =
                listOf()) : ExternalDbModel{

    fun repeatDescription(): String {
        // Describe the next future occurrence, falling back to the stored time
        val reminderAt = upcomingOccurrences.firstOrNull { it.after(Date()) } ?: reminderAt
        // The local reminderAt shadows the property, so every branch formats the chosen
        // occurrence. If upcomingOccurrences is empty or all in the past, the stored time is used.
        // The "h:mm a" pattern turns 14:05 into "2:05 PM".
        val timeStr = SimpleDateFormat("h:mm a", Locale.US).format(reminderAt)
        val desc =
                when(repeatType){
                    RepeatType.DAILY ->{
                        "Daily at $timeStr"
                    }
                    RepeatType.WEEKLY ->{
                        val dayStr = SimpleDateFormat("EEEE", Locale.ENGLISH).format(reminderAt)
                        "Weekly on $dayStr at $timeStr"
                    }
                    RepeatType.WEEKDAY ->{
                        "Weekdays at $timeStr"
                    }
                    RepeatType.MONTHLY_ON_DATE ->{
                        // "d" gives the day of month without padding, so the 5th arrives as "5",
                        // not "05", before NumberSuffixAppender sees it.
                        val dateStr = SimpleDateFormat("d", Locale.US).format(reminderAt)
                        val dateWithSuffix = NumberSuffixAppender.getFormattedNumber(dateStr)
                        "Monthly on the $dateWithSuffix at $timeStr"
                    }
                    RepeatType.MONTHLY_ON_DAY ->{
                        val cal = Calendar.getInstance()
                        cal.time = reminderAt
                        // The result depends on the dayOfWeekOfMonth extension, and its number
                        // goes through NumberSuffixAppender before the weekday name.
                        val weekDay = cal.dayOfWeekOfMonth
                        val weekDayWithSuffix = NumberSuffixAppender.getFormattedNumber(weekDay.toString())
                        val dayStr = SimpleDateFormat("EEEE", Locale.ENGLISH).format(reminderAt)
                        "Monthly on the $weekDayWithSuffix $dayStr at $timeStr"
                    }
                    RepeatType.YEARLY ->{
                        val monthAndDayStr = SimpleDateFormat("MMMM d", Locale.US).format(reminderAt)
                        "Annually on $monthAndDayStr at $timeStr"
                    }
                    RepeatType.NONE ->{
                        val dateStr = SimpleDateFormat("MMMM d, yyyy", Locale.US).format(reminderAt)
                        "$dateStr at $timeStr"
                    }
                }
        return desc
    }

    /**
     * Builds a placeholder with id 0, no object, type or tag, the current time, no repeat and no
     * upcoming occurrences.
     */
    constructor() : this(null,0,null,null,null, Date(), RepeatType.NONE)
}
