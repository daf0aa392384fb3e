package com.misaren.controller

import android.content.Context

import com.cloversites.echo.R
import com.misaren.datamodel.RepeatType
import com.misaren.extensions.dayOfWeekOfMonth
import com.misaren.util.NumberSuffixAppender

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal fun RepeatType.title(context: Context): String =
        when(this) {
            RepeatType.NONE -> R.string.never
            RepeatType.DAILY -> R.string.every_day
            RepeatType.WEEKDAY -> R.string.every_weekday
            RepeatType.WEEKLY -> R.string.every_week
            // Both monthly variants share one title; only the subtitle tells them apart.
            RepeatType.MONTHLY_ON_DATE,
            RepeatType.MONTHLY_ON_DAY -> R.string.every_month
            RepeatType.YEARLY -> R.string.every_year
        }.let { context.getString(it) }

internal fun RepeatType.subtitle(context: Context, calendar: Calendar): String? {
        // Computed for every type, though only MONTHLY_ON_DATE and YEARLY use it.
        val formattedDate = NumberSuffixAppender.getFormattedNumber(SimpleDateFormat("d", Locale.US).format(calendar.time))

        return when(this) {
            RepeatType.NONE,
            RepeatType.DAILY,
            RepeatType.WEEKDAY -> null
            // Weekday names are always English, regardless of the device locale.
            RepeatType.WEEKLY -> context.getString(R.string.on_parens_plural, SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.time))
            RepeatType.MONTHLY_ON_DATE -> context.getString(R.string.on_the_parens, formattedDate)
            // Built by concatenation rather than a string resource, unlike the other subtitles.
            RepeatType.MONTHLY_ON_DAY -> "(" + NumberSuffixAppender.getFormattedNumber(calendar.dayOfWeekOfMonth) + " " + SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.time) + ")"
            RepeatType.YEARLY -> context.getString(R.string.on_parens, SimpleDateFormat("MMM", Locale.US).format(calendar.time) + " " + formattedDate)
        }
    }
