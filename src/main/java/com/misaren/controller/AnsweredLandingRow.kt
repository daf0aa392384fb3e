/*
 * Describes one row of the answered landing list, giving its prayer type, icon and title
 * resources, opening detail text, and item strings.
 */
package com.misaren.controller

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.misaren.datamodel.PrayerType

data class AnsweredLandingRow(val type: PrayerType,
                              @DrawableRes val icon: Int,
                              @StringRes val title: Int,
                              val detailStart: String,
                              val items: List<String>)
