/*
 * Formats a past date as an upper-case relative label. The elapsed milliseconds are placed on a
 * GMT calendar, so each field reads as a difference from the epoch. The first matching branch of
 * the when then picks a full date, YESTERDAY, a weekday, hours, minutes or JUST NOW.
 */
package com.misaren.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private val fullDateFormatter = SimpleDateFormat("M/d/yyyy", Locale.US)
private val dayFormatter = SimpleDateFormat("EEEE", Locale.US)

fun Date.relativeTimestamp(): String {
    // The elapsed time is read as a GMT date counted from the epoch
    val cal: Calendar = Calendar.getInstance().apply {
        timeZone = TimeZone.getTimeZone("GMT")
        time = Date(System.currentTimeMillis() - this@relativeTimestamp.time)
    }

    val yearsDifference = cal.year - 1970
    val monthsDifference = cal.month
    // Day of year starts at 1, so subtracting 1 gives whole elapsed days; for example, 30 hours
    // elapsed lands on day 2, which gives a difference of 1 and YESTERDAY.
    val daysDifference = cal.dayOfYear - 1
    val hoursDifference = cal.hourOfDay
    val minutesDifference = cal.minute

    return when {
        // Any elapsed year or month, or more than six days, falls back to the M/d/yyyy date.
        yearsDifference > 0 || monthsDifference > 0 || daysDifference > 6 -> "ON ${fullDateFormatter.format(this)}"
        daysDifference == 1 -> "YESTERDAY"
        daysDifference > 1 -> "ON ${dayFormatter.format(this).toUpperCase()}"
        hoursDifference > 0 -> "$hoursDifference ${if (hoursDifference == 1) "HOUR" else "HOURS"} AGO"
        minutesDifference > 0 -> "$minutesDifference ${if (minutesDifference == 1) "MINUTE" else "MINUTES"} AGO"
        else -> "JUST NOW"
    }
}
