/*
 * Maps a theme's style to the drawable resource id for each popup icon. LIGHT_PURPLE and
 * DARK_PURPLE have their own drawables, and every other style falls back to the default icon.
 */
package com.misaren.extensions

import com.cloversites.echo.R

/**
 * Returns a resource id, not a drawable, so the caller must resolve it against resources.
 */
fun com.misaren.util.Theme.getHeadsUpIcon(): Int {
    return when(style) {
        com.misaren.util.Style.LIGHT_PURPLE -> R.drawable.ic_heads_up_light_purple
        com.misaren.util.Style.DARK_PURPLE -> R.drawable.ic_heads_up_dark_purple
        else -> R.drawable.ic_heads_up
    }
}

fun com.misaren.util.Theme.getPrayerAnsweredIcon(): Int {
    return when(style) {
        com.misaren.util.Style.LIGHT_PURPLE -> R.drawable.ic_prayer_answered_light_purple
        com.misaren.util.Style.DARK_PURPLE -> R.drawable.ic_check_invited_admin
        else -> R.drawable.ic_prayer_answered
    }
}

fun com.misaren.util.Theme.getPrayerAddedIcon(): Int {
    return when(style) {
        com.misaren.util.Style.LIGHT_PURPLE -> R.drawable.ic_prayer_added_light_purple
        com.misaren.util.Style.DARK_PURPLE -> R.drawable.ic_prayer_added_dark_purple
        else -> R.drawable.ic_prayer_added
    }
}
